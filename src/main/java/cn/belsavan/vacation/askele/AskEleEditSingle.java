/*
 * Single-line text question element tagged EDIT_SINGLE_LINE; its content starts as an empty
 * string, not null.
 */
package cn.belsavan.vacation.askele;

/**
 * 单行编辑问答要素
 */

public class AskEleEditSingle extends AskEle {

    private String content = "";

    public AskEleEditSingle() {
        setType(AskEleType.EDIT_SINGLE_LINE);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
