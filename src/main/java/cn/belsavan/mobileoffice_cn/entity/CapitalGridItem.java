/*
 * Holds one grid entry as a serializable bean, and two of its fields produce derived state.
 * Setting modleid, through setModleid or the seven-argument constructor, splits it on semicolons
 * into paramList, which getParamByList reads by index. Setting rcid builds imgurl by appending
 * rcid to the app's pictures directory. testImgUrl then turns rpttype, rcid and imgurl into an
 * icon code. The other setters store their values unchanged.
 */
package cn.belsavan.mobileoffice_cn.entity;

import android.os.Environment;

import cn.belsavan.mobileoffice_cn.logic.MoaApplication;
import cn.belsavan.mobileoffice_cn.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 资金管理的gridview实体类
 * 
 */
public class CapitalGridItem implements Serializable
{

	private int id;
	private String name;
	
	private String cls;
	
	private int imgdef;
	private int imgPath;
	private String modleid;
	private String rcid;
	private String menu_code;
	private String rpttype;
	private int pop_type;
	private int pos;
	private int fc_code; //资金管理的选中的目录id
	private int new_type;
	private String code;
	private String parent_name;

	/**
	 * 角标或默认加号时的背景图片url
	 */
	private String imgurl;

	/**
	 * Starts empty. setModleid and the seven-argument constructor refill it from modleid.
	 */
	private List<String> paramList = new ArrayList<String>();

	/**
	 * Leaves modleid, rcid and imgurl null and paramList empty, so getParamByList returns "-1"
	 * until setModleid is called; testImgUrl expects imgurl to have been set through setRcid or
	 * setImgurl first.
	 */
	public CapitalGridItem()
	{

	}

	/**
	 * modleid is split into paramList and rcid fills imgurl, as their setters do.
	 */
	public CapitalGridItem(int id, String name, String cls, String modleid,
			String rcid, String menu_code, int pop_type)
	{
		this.id = id;
		this.name = name;
		this.cls = cls;
		this.modleid = modleid;
		// With a null modleid the split is skipped and paramList keeps its empty initial list.
		if (modleid != null)
			setParamList(sqlitModleid());
		setRcid(rcid);
		this.menu_code = menu_code;
		this.pop_type = pop_type;
	}

	/**
	 * 编号
	 */
	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	/**
	 * 元素名称
	 */
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getCls()
	{
		return cls;
	}

	public void setCls(String cls)
	{
		this.cls = cls;
	}
	
	/**
	 * 把以分号分隔的modleid拆成参数列表，"-"表示没有参数
	 */
	private List<String> sqlitModleid()
	{
		// Example: "a;b;c" gives [a, b, c] and "-" gives an empty list. String.split drops
		// trailing empty pieces, so "a;b;" gives [a, b], while an empty string gives one empty
		// element.
		ArrayList<String> paramList = new ArrayList<String>();

		if (!modleid.equals("-"))
			Collections.addAll(paramList, modleid.split(";"));
		return paramList;
	}

	/**
	 * 通过list获取指定参数
	 */
	public String getParamByList(int index)
	{
		// An index past the end returns "-1" instead of throwing; with [a, b], index 1 gives "b"
		// and index 2 gives "-1".
		return paramList.size() > index ? paramList.get(index) : "-1";
	}

	private void setParamList(List<String> paramList)
	{
		this.paramList = paramList;
	}

	public String getModleid()
	{
		return modleid;
	}

	public void setModleid(String modleid)
	{
		this.modleid = modleid;
		// Replaces paramList with a fresh list each time, so a list returned earlier by
		// getParamList keeps the old contents.
		setParamList(sqlitModleid());
	}

	public String getRcid()
	{
		return rcid;
	}

	public void setRcid(String rcid)
	{
		try
		{
			this.rcid = rcid;
			// rcid is appended as is to the pictures directory string. If the lookup throws, rcid
			// is already updated and imgurl is cleared.
			this.imgurl = FileUtil.getDiskFileDir(
					MoaApplication.getInstance(),
					Environment.DIRECTORY_PICTURES) + rcid;
		}
		catch (IOException e)
		{
			this.imgurl = "";
			e.printStackTrace();
		}
	}

	/**
	 * 图片url
	 */
	public String getImgurl()
	{
		return imgurl;
	}

	public void setImgurl(String imgurl)
	{
		this.imgurl = imgurl;
	}

	/**
	 * 角标或默认加号时的背景图片
	 */
	public int getImgdef()
	{
		return imgdef;
	}

	public void setImgdef(int imgdef)
	{
		this.imgdef = imgdef;
	}

	/**
	 * 数字角标时的背景图片
	 */
	public int getImgPath()
	{
		return imgPath;
	}

	public void setImgPath(int imgPath)
	{
		this.imgPath = imgPath;
	}

	public List<String> getParamList()
	{
		return paramList;
	}

	/**
	 * Checks run in order: rpttype "0" returns 2, ahead of any rcid test; rcid "0" returns -1; an
	 * empty imgurl, as left by a failed directory lookup, returns 0; otherwise the result is 1 if
	 * the file at imgurl exists and 0 if not. Example: rpttype "1" and rcid "x.png" with that file
	 * present gives 1.
	 */
	public int testImgUrl()
	{
		if ("0".equals(rpttype))
		{
			return 2;
		}
		else if ("0".equals(rcid))
		{
			/* rc_id为0时，使用默认指定颜色 */
			return -1;
		}
		else if(imgurl.isEmpty())
		{
			return 0;
		}
		else
		{
			File file = new File(imgurl);
			return file.exists() ? 1 : 0;
		}
	}

	public String getRpttype() {
		return rpttype;
	}

	public void setRpttype(String rpttype) {
		this.rpttype = rpttype;
	}

	public String getMenu_code()
	{
		return menu_code;
	}

	public void setMenu_code(String menu_code)
	{
		this.menu_code = menu_code;
	}

	public int getPop_type()
	{
		return pop_type;
	}

	public void setPop_type(int pop_type)
	{
		this.pop_type = pop_type;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getFc_code()
	{
		return fc_code;
	}

	public void setFc_code(int fc_code)
	{
		this.fc_code = fc_code;
	}

	public int getNew_type()
	{
		return new_type;
	}

	public void setNew_type(int new_type)
	{
		this.new_type = new_type;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getParent_name()
	{
		return parent_name;
	}

	public void setParent_name(String parent_name)
	{
		this.parent_name = parent_name;
	}

}
