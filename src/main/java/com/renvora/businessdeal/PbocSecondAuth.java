/*
 * Holds the data for an EMV second authorisation and packs it into one TLV byte array in
 * getTLVData. The array holds tag 8A with authorizationResponse, then tag 89 with
 * authorizationCode when that code is non-empty. The authenticate hex follows as raw bytes, so it
 * must already include its own tag and length. The two script fields are stored and returned but
 * are not written into the TLV output. Both the field initialisers and the constructor set the
 * same defaults.
 */
package com.renvora.businessdeal;

import com.vellavia.util.XGDByteUtils;

/**
 * emv二次授权数据
 */
public class PbocSecondAuth
{
	// 授权应答码
	private final String authorizationResponseTag = "8a";
	// 授权码
	private final String authorizationCodeTag = "89";

	private final String scriptTag1 = "71";
	private final String scriptTag2 = "72";

	private final String authenticateTag = "91";

	// 授权应答码
	private String authorizationResponse = "3030";
	// 授权码
	private String authorizationCode = "";
	// 返回tag71或72的脚本
	private String script1 = "";
	private String script2 = "";
	// authenticate
	private String authenticate = "910AB8FFD0E6C054917E3030";

	public PbocSecondAuth()
	{
		authorizationResponse = "3030";
		authorizationCode = "";
		script1 = "";
		script2 = "";
		authenticate = "910AB8FFD0E6C054917E3030";
	}

	public String getAuthorizationResponse()
	{
		return authorizationResponse;
	}

	public void setAuthorizationResponse(String authorizationResponse)
	{
		this.authorizationResponse = authorizationResponse;
	}

	public String getAuthorizationCode()
	{
		return authorizationCode;
	}

	public void setAuthorizationCode(String authorizationCode)
	{
		this.authorizationCode = authorizationCode;
	}

	public String getAuthenticate()
	{
		return authenticate;
	}

	public void setAuthenticate(String Str)
	{
		// Drops the first four hex characters of the input, so "abcd1234" is stored as "1234".
		// Input shorter than four characters throws.
		this.authenticate = Str.substring(4);
	}

	public byte[] getTLVData()
	{
		// This is a fixed 1024-byte scratch buffer. Data larger than that throws
		// ArrayIndexOutOfBoundsException during the copies.
		byte[] strTemp = new byte[1024];
		int pos = 0;
		byte[] strTLV;
		strTLV = XGDByteUtils.hexString2ByteArray(authorizationResponseTag);
		byte[] strValue = XGDByteUtils.hexString2ByteArray(authorizationResponse);

		System.arraycopy(strTLV, 0, strTemp, pos, strTLV.length);
		pos += strTLV.length;
		// Each length is a single byte, so for example the default "3030" writes 8A 02 30 30.
		strTemp[pos++] = (byte) strValue.length;
		System.arraycopy(strValue, 0, strTemp, pos, strValue.length);
		pos += strValue.length;

		if (!authorizationCode.equals(""))
		{
			strTLV = XGDByteUtils.hexString2ByteArray(authorizationCodeTag);
			strValue = XGDByteUtils.hexString2ByteArray(authorizationCode);
			System.arraycopy(strTLV, 0, strTemp, pos, strTLV.length);
			pos += strTLV.length;
			strTemp[pos++] = (byte) strValue.length;
			System.arraycopy(strValue, 0, strTemp, pos, strValue.length);
			pos += strValue.length;
		}

		// authenticate is appended with no tag or length byte added here.
		strValue = XGDByteUtils.hexString2ByteArray(authenticate);
		System.arraycopy(strValue, 0, strTemp, pos, strValue.length);
		pos += strValue.length;
		// The output is trimmed to pos, which is the number of bytes actually written.
		strValue = new byte[pos];
		System.arraycopy(strTemp, 0, strValue, 0, pos);
		return strValue;

	}

	public String getScript1()
	{
		return script1;
	}

	public void setScript1(String script1)
	{
		this.script1 = script1;
	}

	public String getScript2()
	{
		return script2;
	}

	public void setScript2(String script2)
	{
		this.script2 = script2;
	}

}
