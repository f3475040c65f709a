/*
 * Envelope of one response, holding header strings and a ProfitBody. The accessors are plain, with
 * no parsing or validation, so RetCode and ErrorMsg stay as the raw strings that were set.
 */
package com.renvora.profit.entity;

/**
 * 利润汇总回复响应
 */
public class ProfitResp {
	private String CommandID;
	private String SeqID;
	private String NodeType; // 节点类型
	private String NodeID; // 节点ID
	private String Version;
	private String TokenID;
	private String RetCode; // 返回码
	private String ErrorMsg; // 错误描述

	/**
	 * Null until setBody is called. Even when set, ProfitBody.getPROFIT may still return null,
	 * while its amount getters fall back to "0.00".
	 */
	private ProfitBody Body; // 响应报文体

	public String getCommandID() {
		return CommandID;
	}

	public void setCommandID(String commandID) {
		CommandID = commandID;
	}

	public String getSeqID() {
		return SeqID;
	}

	public void setSeqID(String seqID) {
		SeqID = seqID;
	}

	public String getNodeType() {
		return NodeType;
	}

	public void setNodeType(String nodeType) {
		NodeType = nodeType;
	}

	public String getNodeID() {
		return NodeID;
	}

	public void setNodeID(String nodeID) {
		NodeID = nodeID;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public String getTokenID() {
		return TokenID;
	}

	public void setTokenID(String tokenID) {
		TokenID = tokenID;
	}

	public String getRetCode() {
		return RetCode;
	}

	public void setRetCode(String retCode) {
		RetCode = retCode;
	}

	public String getErrorMsg() {
		return ErrorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		ErrorMsg = errorMsg;
	}

	public ProfitBody getBody() {
		return Body;
	}

	public void setBody(ProfitBody body) {
		Body = body;
	}
}
