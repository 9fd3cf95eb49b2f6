/*
 * Holds a payment reply as plain fields, each String starting as "", the sign length as 0 and the
 * sign data as null. Setters store values unchecked. Only the payment code, result code, result
 * message, trade type and sign length can be read back; every other field is set but has no getter
 * here.
 */
package com.dranerio.call.bean;

/**
 * Stand-in for the payment module's reply bean (the module is not served here): the fields McPaymentAPI
 * parses out of a payment reply, with only the members it calls and the getters a caller reads a reply with
 * (README).
 */
public class ReturnDataBean
{
	private String _tradePaymentCode = "";
	private String _tradePaymentTid = "";
	private String _tradeResultCode = "";
	private String _tradeTotalAmount = "";
	private String _tradeApprovalDate = "";
	private String _tradeApprovalNo = "";
	private String _tradeCardName = "";
	private String _tradeCardNo = "";
	private String _tradeCashInfo = "";
	private String _tradeReadMode = "";
	private String _tradePurchaseName = "";
	private String _tradeShopNo = "";
	private String _tradeNoti = "";
	private String _tradeShopName = "";
	private String _tradeCeoName = "";
	private String _tradeShopTelNo = "";
	private String _tradeShopAddress = "";
	private String _tradeVanName = "";
	private String _tradeResultMsg = "";
	private String _tradeType = "";
	private int _tradeSignLen;
	private byte[] _tradeSignData;

	public String getTradePaymentCode()
	{
		return _tradePaymentCode;
	}

	public void setTradePaymentCode(String value)
	{
		_tradePaymentCode = value;
	}

	public void setTradePaymentTid(String value)
	{
		_tradePaymentTid = value;
	}

	public String getTradeResultCode()
	{
		return _tradeResultCode;
	}

	public void setTradeResultCode(String value)
	{
		_tradeResultCode = value;
	}

	public void setTradeTotalAmount(String value)
	{
		_tradeTotalAmount = value;
	}

	public void setTradeApprovalDate(String value)
	{
		_tradeApprovalDate = value;
	}

	public void setTradeApprovalNo(String value)
	{
		_tradeApprovalNo = value;
	}

	public void setTradeCardName(String value)
	{
		_tradeCardName = value;
	}

	public void setTradeCardNo(String value)
	{
		_tradeCardNo = value;
	}

	public void setTradeCashInfo(String value)
	{
		_tradeCashInfo = value;
	}

	public void setTradeReadMode(String value)
	{
		_tradeReadMode = value;
	}

	public void setTradePurchaseName(String value)
	{
		_tradePurchaseName = value;
	}

	public void setTradeShopNo(String value)
	{
		_tradeShopNo = value;
	}

	public void setTradeNoti(String value)
	{
		_tradeNoti = value;
	}

	public void setTradeShopName(String value)
	{
		_tradeShopName = value;
	}

	public void setTradeCeoName(String value)
	{
		_tradeCeoName = value;
	}

	public void setTradeShopTelNo(String value)
	{
		_tradeShopTelNo = value;
	}

	public void setTradeShopAddress(String value)
	{
		_tradeShopAddress = value;
	}

	public void setTradeVanName(String value)
	{
		_tradeVanName = value;
	}

	public String getTradeResultMsg()
	{
		return _tradeResultMsg;
	}

	public void setTradeResultMsg(String value)
	{
		_tradeResultMsg = value;
	}

	public String getTradeType()
	{
		return _tradeType;
	}

	public void setTradeType(String value)
	{
		_tradeType = value;
	}

	public int getTradeSignLen()
	{
		return _tradeSignLen;
	}

	public void setTradeSignLen(int value)
	{
		_tradeSignLen = value;
	}

	public void setTradeSignData(byte[] value)
	{
		_tradeSignData = value;
	}
}
