/*
 * Describes one processing node of an approval flow as a serializable bean. Its fields are exposed
 * only through getters, with no setters or constructor, and getStrState maps the numeric state
 * onto a Chinese label.
 */
package cn.belsavan.mobileoffice_cn.entity;

import java.io.Serializable;

/**
 * 具体的处理节点
 */
public class DetailCase implements Serializable
{

	private String cdate; // 到达时间(-1-发起时间)
	private String udate; // 签收时间
	private String dept_id;
	private String dept_code;
	private String dept_name;
	private String done_uid;
	private String done_ucode;
	private String done_uname;
	private int node_id;
	private String node_name;
	private int pid;
	private int id;
	/**
	 *审批状态：1：待办; 2：暂存； 3: 忽略；4：排队；5：已办
	 * 
	 * @see OAWork
	 */
	private int state;
	private int cur_node_ntype;
	private String state_name;
	private String tip;
	private String opinion;
	private int opid;
	private int mult;

	/**
	 * 到达时间(-1-发起时间)
	 */
	public String getCdate()
	{
		return cdate;
	}

	/**
	 * 签收时间
	 */
	public String getUdate()
	{
		return udate;
	}

	public String getDept_id()
	{
		return dept_id;
	}

	public String getDept_code()
	{
		return dept_code;
	}

	public String getDept_name()
	{
		return dept_name;
	}

	public String getDone_uid()
	{
		return done_uid;
	}

	public String getDone_ucode()
	{
		return done_ucode;
	}

	public String getDone_uname()
	{
		return done_uname;
	}

	public int getNode_id()
	{
		return node_id;
	}

	public String getNode_name()
	{
		return node_name;
	}

	/**
	 * 审批状态：1：待办; 2：暂存； 3: 忽略；4：排队；5：已办
	 * 
	 * @see OAWork
	 */
	public int getState()
	{
		return state;
	}

	public String getState_name()
	{
		return state_name;
	}

	public String getOpinion()
	{
		return opinion;
	}

	public String getTip()
	{
		return tip;
	}

	public int getCur_node_ntype()
	{
		return cur_node_ntype;
	}

	public int getId()
	{
		return id;
	}

	public int getOpid()
	{
		return opid;
	}

	public int getMult()
	{
		return mult;
	}

	public int getPid()
	{
		return pid;
	}

	/**
	 * 状态判断
	 */
	public String getStrState()
	{
		// Codes 1 to 4 return their own labels, and any other value returns "已办" (done). That
		// includes 5, and also 0 from a field that was never filled, so an unset state reads as
		// done.
		switch (getState())
		{
			case 1:
				return "待办";
			case 2:
				return "暂存";
			case 3:
				return "忽略";
			case 4:
				return "排队";
			default:
				return "已办";
		}
	}
}
