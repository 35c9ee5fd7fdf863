/*
 * Multi-line text question element tagged EDIT_MULTIPLE; its content is null until setContent is
 * called.
 */
package cn.belsavan.vacation.askele;

/**
 * 多行编辑问答要素
 */

public class AskEleEditMultiple extends AskEle {

    private String content;

    public AskEleEditMultiple() {
        setType(AskEleType.EDIT_MULTIPLE);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
