/*
 * Unchecked exception holding nothing beyond the detail message passed to its constructor.
 */
package cn.belsavan.mobileofficeassistant.entity;

public class EDisconnect extends RuntimeException {


	public EDisconnect(String detailMessage) {
		super(detailMessage);
	}


}
