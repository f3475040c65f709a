package com.renvora.FaceDetect;

/**
 * "status": 1, "reason":
 * "活体及比对检测: 标识刷脸状态 1:刷脸失败，比对失败  2:刷脸成功", "score": 20.00, "liveness_data_id":
 * "liveness_data_id", "request_id": "request_id"
 */
public class FaceCheckBean {
	public String status;// 标识刷脸状态 1:刷脸失败，比对失败 2:刷脸成功",
	public String reason;
	/**
	 * This is a boxed Double, so unlike a primitive it can hold null.
	 */
	public Double score;
	public String liveness_data_id;
	public String request_id;
}
