/*
 * Holds the outcome of one call, read from a numeric reader handle as a string (parseString), an
 * int (parseInt) or a table (parseCursor). All three parse methods read length-prefixed data
 * through SharedLib.readRawByReader, and a handle of 0 leaves the object unchanged. A read failure
 * sets type to -2 and stores the exception text in strResult, so strResult holds either the value
 * or an error. After parseCursor, the accessors and getObjArr index into the flat res array.
 */
package cn.belsavan.mobileofficeassistant.entity;

import cn.belsavan.mobileoffice_cn.datebase.DBUtils;
import cn.belsavan.mobileoffice_cn.utils.DataFormater;
import cn.belsavan.mobileoffice_cn.utils.Log;
import cn.belsavan.mobileofficeassistant.utils.SharedLib;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

public class ProcResult{
	// 0: success, -1: constructed with an error message, -2: reading the result failed
	private int type=0;
	private String strResult;
	private int intResult;
	/**
	 * col and row are the first two ints of a cursor stream; res holds the strings that follow,
	 * with the type and name of each column first, then the cells row by row.
	 */
	private int col;
	private int row;
	private String[] res;
	
	public ProcResult(){
	}

	public ProcResult(String errMsg){
		type=-1;
		this.strResult=errMsg;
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

	public void parseString(int result,String encoding){
		if(result==0) return;
		try {
			strResult = readString(result,encoding);
		} catch (Exception e) {
			type=-2;
			strResult = e.toString();
			e.printStackTrace();
		}
	}

	public int getIntResult() {
		return intResult;
	}

	public void parseInt(int result) {
		if (result == 0)
			return;
		try {
			intResult = readInt(result);
		} catch (Exception e) {
			type = -2;
			strResult = e.toString();
			e.printStackTrace();
		}
	}
	
	public int getCol() {
		return col;
	}

	public int getRow() {
		return row;
	}

	public void parseCursor(int result,String encoding) {
		if (result == 0)
			return;
		try {
			// The read order must match the stream: column count, row count, string count, then
			// that many length-prefixed strings.
			col = readInt(result);
			row = readInt(result);
			int count = readInt(result);
			res = new String[count];
			for (int i = 0; i < count; i++) {
				res[i] = readString(result,encoding);
			}
		} catch (Exception e) {
			type = -2;
			strResult = e.toString();
			e.printStackTrace();
		}
	}

	private int readInt(int in){
		return DataFormater.byteArrayToInt(SharedLib.readRawByReader(4, in));
	}
	private String readString(int in,String systemCode) throws UnsupportedEncodingException{
		// Each string is a 4-byte length followed by that many bytes.
		byte[] by = SharedLib.readRawByReader(DataFormater.byteArrayToInt(SharedLib.readRawByReader(4, in)), in);
		// For system code "026" the charset name is looked up from DBUtils under "oaEncode"; any
		// other code decodes as GBK.
		if(systemCode.equals("026")){
			String Charset = (String) new DBUtils().selectGradle("oaEncode");
			return new String(by,Charset);
		}
		else{
			return new String(by,"gbk");
		}
		
	}

	public String getData(int row, int col) {
		if (row < 0 || col < 0)
			return "";
		if (col >= this.col || row >= this.row)
			return "";
		// the first two rows hold the column types and names
		int index = (row + 2) * this.col + col;
		return res[index];
	}

	public String getColType(int i) {
		if (i < 0 || i >= col)
			return "";
		// Type and name alternate per column, so column i's type is at 2i and its name at 2i+1.
		return res[i * 2];
	}

	public String getColName(int i) {
		if (i < 0 || i >= col)
			return "";
		return res[i * 2 + 1];
	}
	/**
	 * Builds one object of the given class per row, filling fields whose names match the column names.
	 * @param cls 
	 */
	public Object [] getObjArr(Class cls){
		if(res ==null){
			return null;
		}
		Object [] obj = new Object[row];
		Field[] fields = cls.getDeclaredFields();
		try {
			for (int i = 0;i<row;i++) {
				// Each row needs a new instance from the class's no-arg constructor; any
				// reflection failure makes the whole call return null.
				Object object = cls.newInstance();
				for (int j = 0; j < col; j++) {
					String colType = getColType(j);
					int type = -1;
					for (Field field:fields) {
						field.setAccessible(true);
						// Columns match declared fields by case-insensitive name; the break below
						// stops at the first match, and a column with no matching field is
						// skipped.
						if(!getColName(j).toLowerCase().equals(field.getName().toLowerCase())){
							continue;
						}
						switch(colType){
							case "1":
								type=0;
								break;
							case "2":
								type=1;
								break;
							case "3":
								type=2;
								break;
							case "4":
								type=3;
								break;
						}
						// column types 1 and 2 are stored as int, everything else as string
						switch(type){
							case 0:
							case 1:
								// Int columns are parsed as float and truncated, so "12.7" becomes
								// 12 and an empty cell becomes 0.
								int data = (int)Float.parseFloat(getData(i,j).isEmpty()? "0":getData(i,j));
								field.setInt(object,data);
								break;
							default:
								field.set(object,getData(i,j));
						}
						break;
					}
				}
				obj[i] = object;
			}
			return obj;
		} catch (Exception e) {
			Log.e("ProcResult", "getObjArr() Error");
			e.printStackTrace();
			return null;
		}
	}
}
