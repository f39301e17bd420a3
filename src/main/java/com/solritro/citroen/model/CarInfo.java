package com.solritro.citroen.model;

/**
 * Plain holder for one vehicle's identity plus the fields of one violation record; nothing here is
 * validated.
 */
public class CarInfo {
	public String plateNumber; //车牌
	public String frameNumber; //车架号后6位
	public String engineNumber; //发动机号后6位
	public String cityCode; //城市ID
	
	public String wz_query_time; // 查询时间
	public String wz_time;		//违章时间
	public String wz_address;	//违章地点
	public int wz_fine;			//违章罚款
	public int wz_penaltyPoint;	//违章扣分
	public String wz_reason;	//违章原因
}
