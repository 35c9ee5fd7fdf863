/*
 * Unchecked exception whose only state is the detail message given to its constructor.
 */
package cn.belsavan.mobileofficeassistant.entity;

public class EConnectFailed extends RuntimeException {



	public EConnectFailed( String detailMessage) {
		super(detailMessage);
	}
}
