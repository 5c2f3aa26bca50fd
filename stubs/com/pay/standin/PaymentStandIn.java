// Stand-in for the payment SDKs: answers unpaid unless setPaid(true) was called; charges nothing.
package com.pay.standin;

public class PaymentStandIn {
	private static boolean paid;
	private static String lastMethod;
	private static String lastOrderNum;

	/** Pays the order with the method; true = paid. */
	public static boolean pay(String method, String orderNum) {
		lastMethod = method;
		lastOrderNum = orderNum;
		return paid;
	}

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static String getLastMethod() { return lastMethod; }
	public static String getLastOrderNum() { return lastOrderNum; }
}
