/*
 * Unchecked exception that carries only a message and adds no other state.
 */
package cn.belsavan.mobileoffice_cn.entity;

public class EDisconnect extends RuntimeException{
	public EDisconnect(String message){
		super(message);
	}
}
