/*
 * Holds the fields of one card payment record as strings and is filled and read by the payment
 * list screen, which creates one per server row and passes it to the adapter and to the cancel and
 * receipt actions. Every setter trims its input, and any exception there, such as a null argument,
 * stores an empty string instead. Every field starts as an empty string except the call
 * destination, which stays null until its setter runs. The getters return the stored value
 * unchanged.
 */
package com.prisarel.callmanandroid2;

public class JTNetItemClass
{
	//// 내부 데이터

	private String	_sCallDestination;

	/**
	 * Call id that the list screen copies into GlobalClass.sPayViewCallId before a cancel or
	 * receipt action.
	 */
	private String _sCallIdNoLink = "";

	private String _cardCashSe		= "";	// 신용/체크(현금)
	/**
	 * The list screen stores "1" here for a payment still in force and "0" otherwise; only "1"
	 * rows offer the cancel button and pass the cancel guard.
	 */
	private String _delngSe			= "";	// 거래구분(시작,취소)
	private String _setleSuccesAt	= "";	// 결제성공여부
	private String _setleMessage	= "";	// 결제성공여부메세지
	private String _confmNo			= "";	// 승인번호
	/**
	 * Filled by the list screen with characters 2 to 8 of a 14-character server date, and the time
	 * field gets characters 8 to 14, so each holds six digits without separators.
	 */
	private String _confmDe			= "";	// 승인일자
	private String _confmTime		= "";	// 승인시간
	/**
	 * Shown as received from the server.
	 */
	private String _cardNo			= "";	// 카드번호
	private String _instlmtMonth	= "";	// 할부개월수
	private String _issuCmpnyCode	= "";	// 발급사코드
	private String _issuCmpnyNm		= "";	// 발급사명
	private String _puchasCmpnyCode	= "";	// 매입사코드
	private String _puchasCmpnyNm	= "";	// 매입사명
	private String _aditInfo		= "";	// 부가정보

	/**
	 * Kept as text; callers convert it with ToolsClass.ToLong for amounts and with
	 * NumString2CommaString for display.
	 */
	private String _sMoneySum = "";
	private String _sBusinessNum = "";
	private String _sStoreName = "";
	private String _sOriAuthDate = "";
	/**
	 * Filled from the row's catid tag, or from its trmnlno tag when catid is empty, and passed on
	 * as the terminal id for cancels.
	 */
	private String _sTrmnlNo = "";

	public String getOriAuthDate()
	{
		// Returning a field cannot throw, so the catch never runs and the value is returned as
		// stored.
		try { return _sOriAuthDate; } catch (Exception ex) { return ""; }
	}
	/**
	 * A null argument makes trim() throw NullPointerException; the catch turns that into an empty
	 * string, so no field set here ever holds null.
	 */
	public void setOriAuthDate(String sValue) { try { _sOriAuthDate = sValue.trim(); } catch(Exception ex) { _sOriAuthDate = ""; } }

	public String getStoreName() { try { return _sStoreName; } catch (Exception ex) { return ""; } }
	public void setStoreName(String sValue) { try { _sStoreName = sValue.trim(); } catch(Exception ex) { _sStoreName = ""; } }

	/**
	 * Can return null, unlike the other getters, if no destination has been set.
	 */
	public String getCallDest() { try { return _sCallDestination; } catch (Exception ex) { return ""; } }
	public void setCallDest(String sValue) { try { _sCallDestination = sValue.trim(); } catch(Exception ex) { _sCallDestination = ""; } }

	public String getCallIdNoLink() { try { return _sCallIdNoLink; } catch (Exception ex) { return ""; } }
	public void setCallIdNoLink(String sValue) { try { _sCallIdNoLink = sValue.trim(); } catch(Exception ex) { _sCallIdNoLink = ""; } }

	public String getBusinessNum() { try { return _sBusinessNum; } catch (Exception ex) { return ""; } }
	public void setBusinessNum(String sValue) { try { _sBusinessNum = sValue.trim(); } catch(Exception ex) { _sBusinessNum = ""; } }

	public String getTrmnlNo() { try { return _sTrmnlNo; } catch (Exception ex) { return ""; } }
	public void setTrmnlNo(String sValue) { try { _sTrmnlNo = sValue.trim(); } catch(Exception ex) { _sTrmnlNo = ""; } }

	public String getMoneySum() { try { return _sMoneySum; } catch (Exception ex) { return ""; } }
	public void setMoneySum(String sValue) { try { _sMoneySum = sValue.trim(); } catch(Exception ex) { _sMoneySum = ""; } }

	public String getcardCashSe() { try { return _cardCashSe; } catch (Exception ex) { return ""; } }
	public void setcardCashSe(String sValue) { try { _cardCashSe = sValue.trim(); } catch(Exception ex) { _cardCashSe = ""; } }

	public String getdelngSe() { try { return _delngSe; } catch (Exception ex) { return ""; } }
	public void setdelngSe(String sValue) { try { _delngSe = sValue.trim(); } catch(Exception ex) { _delngSe = ""; } }

	public String getsetleSuccesAt() { try { return _setleSuccesAt; } catch (Exception ex) { return ""; } }
	public void setsetleSuccesAt(String sValue) { try { _setleSuccesAt = sValue.trim(); } catch(Exception ex) { _setleSuccesAt = ""; } }

	public String getsetleMessage() { try { return _setleMessage; } catch (Exception ex) { return ""; } }
	public void setsetleMessage(String sValue) { try { _setleMessage = sValue.trim(); } catch(Exception ex) { _setleMessage = ""; } }

	public String getconfmNo() { try { return _confmNo; } catch (Exception ex) { return ""; } }
	public void setconfmNo(String sValue) { try { _confmNo = sValue.trim(); } catch(Exception ex) { _confmNo = ""; } }

	public String getconfmDe() { try { return _confmDe; } catch (Exception ex) { return ""; } }
	public void setconfmDe(String sValue) { try { _confmDe = sValue.trim(); } catch(Exception ex) { _confmDe = ""; } }

	public String getconfmTime() { try { return _confmTime; } catch (Exception ex) { return ""; } }
	public void setconfmTime(String sValue) { try { _confmTime = sValue.trim(); } catch(Exception ex) { _confmTime = ""; } }

	public String getcardNo() { try { return _cardNo; } catch (Exception ex) { return ""; } }
	public void setcardNo(String sValue) { try { _cardNo = sValue.trim(); } catch(Exception ex) { _cardNo = ""; } }

	public String getinstlmtMonth() { try { return _instlmtMonth; } catch (Exception ex) { return ""; } }
	public void setinstlmtMonth(String sValue) { try { _instlmtMonth = sValue.trim(); } catch(Exception ex) { _instlmtMonth = ""; } }

	public String getissuCmpnyCode() { try { return _issuCmpnyCode; } catch (Exception ex) { return ""; } }
	public void setissuCmpnyCode(String sValue) { try { _issuCmpnyCode = sValue.trim(); } catch(Exception ex) { _issuCmpnyCode = ""; } }

	public String getissuCmpnyNm() { try { return _issuCmpnyNm; } catch (Exception ex) { return ""; } }
	public void setissuCmpnyNm(String sValue) { try { _issuCmpnyNm = sValue.trim(); } catch(Exception ex) { _issuCmpnyNm = ""; } }

	public String getpuchasCmpnyCode() { try { return _puchasCmpnyCode; } catch (Exception ex) { return ""; } }
	public void setpuchasCmpnyCode(String sValue) { try { _puchasCmpnyCode = sValue.trim(); } catch(Exception ex) { _puchasCmpnyCode = ""; } }

	public String getpuchasCmpnyNm() { try { return _puchasCmpnyNm; } catch (Exception ex) { return ""; } }
	public void setpuchasCmpnyNm(String sValue) { try { _puchasCmpnyNm = sValue.trim(); } catch(Exception ex) { _puchasCmpnyNm = ""; } }

	public String getaditInfo() { try { return _aditInfo; } catch (Exception ex) { return ""; } }
	public void setaditInfo(String sValue) { try { _aditInfo = sValue.trim(); } catch(Exception ex) { _aditInfo = ""; } }
}
