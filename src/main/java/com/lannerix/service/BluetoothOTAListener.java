package com.lannerix.service;

/**
 * Callbacks for the firmware update flow.
 */
public interface BluetoothOTAListener extends BluetoothLibListener{
	/**
	 * OTA成功
	 */
	void otaFinish();
	/**
	 * 实时速度统计信息
	 * @param times 升级耗时
	 * @param frameSize 传输的数据包大小
	 * @param lastPacketSize 剩余数据包大小
	 * @param packetCount 数据包个数
	 */
	void displayStats(int times, int frameSize, long lastPacketSize,int packetCount);
	/**
	 * ota失败
	 */
	void otaFail(String e);
	/**
	 * 升级百分比
	 * @param percentage 百分比
	 */
	void progress(short percentage);
	/**
	 * 连接控制器
	 */
	void onConnectControllerSuccess();
	/**
	 * 查询版本
	 * @param deviceVersion 旧的版本号
	 * @param productVersion 产品版本
	 */
	void queryVersion(String deviceVersion, String productVersion);
	/**
	 * 验证密码
	 * @param result 验证结果
	 * @param isValidate 是否验证密码
	 */
	void onCheckPassword(int result, boolean isValidate);
	/**
	 * 删除Rom
	 * @param result 结果
	 * @param isDeleted 是否删除成功
	 */
	void onDeleteRom(int result, boolean isDeleted);
}
