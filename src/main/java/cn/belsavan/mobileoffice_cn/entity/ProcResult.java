/*
 * Holds a result that is either a single value or a table, with the table packed into one flat
 * string list. The list starts with col type/name pairs, followed by row rows of col cells each.
 * getData, getColType and getColName index into that layout, and getObjArr walks it to build one
 * object per row by reflection.
 */
package cn.belsavan.mobileoffice_cn.entity;

import cn.belsavan.mobileoffice_cn.utils.Log;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 存储类型格式为表格形式的数据
 */
public class ProcResult {
    private int type = 0;   // 结果类型
    private String strResult;   // 字符串结果
    private int intResult;  // 整型结果
    private int col;    // 列数
    private int row;    // 行数
    private List<String> res;   // 存储数据的字符串数组

    public ProcResult(){
    }

    public ProcResult(String strResult){
        this.type = -1;
        this.strResult = strResult;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getStrResult() {
        return strResult;
    }

    public int getIntResult() {
        return intResult;
    }

    public int getCol() {
        return col;
    }

    public int getRow() {
        return row;
    }

    /**
     * Only type 1 and type 3 yield a value. Any other type returns null, including -1 from the
     * string constructor, so that text must be read with getStrResult.
     */
    public String getResult(){
        if(type==1){
            return strResult;
        }
        if(type==3){
            return String.valueOf(intResult);
        }

        return null;
    }

    public String getData(int row, int col){
        if(row<0||col<0||col>=this.col||row>=this.row)
            return "";
        // Rows are offset by two because the first 2*col entries are the header. With col=3,
        // getData(1,2) reads index (1+2)*3+2 = 11, after header entries 0 to 5. Out-of-range
        // indexes return an empty string instead of throwing.
        return res.get((row+2) * this.col + col);
    }

    public String getColType(int col){
        if(col<0||col>=this.col)
            return "";
        // The header pair for column c sits at 2c and 2c+1, so column 2 has its type at index 4
        // and its name at index 5.
        return res.get(col * 2);
    }

    public String getColName(int col){
        if(col<0||col>=this.col)
            return "";
        return res.get(col * 2 + 1);
    }

    /**
     * Needs a no-argument constructor on obj and sees only the fields obj declares itself, not
     * inherited ones; returns null when res is null or any step throws.
     */
    public Object[] getObjArr(Class obj){
        if(res==null){
            return null;
        }
        Object[] o = new Object[row];
        Object ob;
        Field[] fields = obj.getDeclaredFields();

        int dataType = -1;
        String data;
        try{
            for (int i = 0; i < row; i++) {
                ob = obj.newInstance();
                for (int j = 0; j < col; j++) {
                    dataType = -1;
                    data = null;
                    // Column types 1 and 2 are treated as numbers; types 3 and 4 and any unknown
                    // code are written as text.
                    switch (getColType(j)) {
                        case "1":
                            dataType = 0;
                            break;
                        case "2":
                            dataType = 1;
                            break;
                        case "3":
                            dataType = 2;
                            break;
                        case "4":
                            dataType = 3;
                            break;
                    }
                    // 按列名(忽略大小写)匹配字段并赋值
                    for (Field f :fields) {
                        f.setAccessible(true);
                        if(!getColName(j).toLowerCase().equals(f.getName().toLowerCase())){
                            continue;
                        }
                        // Numeric text is parsed as a float and then cast, so 12.9 becomes 12 and
                        // an empty cell becomes 0; the field must be an int, or setInt throws and
                        // the whole call returns null.
                        if(dataType==0||dataType==1){
                            data = getData(i,j)==null||getData(i,j).isEmpty()?"0":getData(i,j);
                            f.setInt(ob, (int)Float.parseFloat(data));
                        }else{
                            data = getData(i,j);
                            data = data==null?"":data;
                            f.set(ob, data);
                        }
                        // Stops at the first matching field; columns with no match are skipped,
                        // and unmatched fields keep their defaults.
                        break;
                    }
                }
                o[i] = ob;
            }
        }catch (Exception e){
            Log.e("ProcResult", "getObjArr() Error");
            e.printStackTrace();
            return null;
        }

        return o;
    }

}
