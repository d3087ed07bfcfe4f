/*
 * Maps each server endpoint the app calls to its path relative to the host that ServiceBase puts
 * in front of it; each constant's only state is that path.
 */
package com.drasalin.hiboy.main.net;

public enum Action {
	LOGIN("/openapi/login"),//登录
	LOGIN2("/openapi/login2"),//登录
	REGISTER("/openapi/register2"),//注册
	VERIFY_CODE("/openapi/verifycode"),//获取验证码
	CHANGE_PASSWORD("/openapi/password"),//修改密码
	NEW_FEEDBACK("/internal/createReport"),//提交反馈
	FEEDBACK_LIST("/internal/reportList"),//反馈列表
	FEEDBACK_IM_LIST("/internal/report/replyList"),//反馈聊天记录
	FEEDBACK_IM_FINISH("/internal/delReport"),//关闭问题反馈
	NEW_FEEDBACK_IM("/internal/report/createReply"),//追加反馈内容
	DEVICE_CONNECT_PASSWORD("/internal/getConnectPassword"),//获取设备的连接密码
	UPLOAD_DEVICE("/internal/regDevice"),//上传设备数据
	DEVICE_LIST("/internal/getDevice"),//获取我的设备列表
	DELETE_DEVICE("/internal/delDevice"),//删除设备
	MODIFY_DEVICE("/internal/modiDevice"),//修改设备资料
	MODIFY_USER("/internal/modiUser"),//修改用户信息
	GET_OTA_BIN("/internal/device/downloadOta"),//获取OTA的信息
    DEVICE_RECORD_UPLOAD("/internal/device/recordUpload"),//蓝牙从设备上读取到数据后将数据上传服务器

	GET_COTA_BIN("/internal/device/downloadCOTA"),//获取COTA的信息

	GET_REG_CODE("/openapi/regVerifycode"),//修改密码自动填写验证码

	UPLOAD_RECORD("/internal/device/ridingRecord"),//上传骑行记录
	GET_RECORD("/internal/device/getRidingRecord"),//获取骑行记录
	DEL_RECORD("/internal/device/delRidingRecord"),//删除骑行记录

	UPLOAD_DRIVE("/internal/device/driveRecord"),//上传骑行实时记录
	UPLOAD_STATUS("/internal/device/deviceStatus"),//上传设备状态记录

	GET_USER_INFO("/internal/getUserInfo"),//获取用户信息
	DEL_USER("/internal/delUser");//注销账号
	/**
	 * Holds only the path, starting with a slash. ServiceBase.doHttp appends it to its host and
	 * also checks the full URL for MODIFY_USER's path by substring to pick the multipart upload.
	 */
	private String url;

	private Action(String url) {
		this.url=url;
	}

	public String getUrl() {
		return url;
	}

}
