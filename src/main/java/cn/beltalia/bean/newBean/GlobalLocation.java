/*
 * Carries a region choice made step by step from province down to town. One instance is passed
 * along as each level is picked, and level records how deep the choice reached. All values, ids
 * included, are strings kept as they arrived. It is Serializable so it can be put into an Intent
 * or Bundle between screens.
 */
package cn.beltalia.bean.newBean;

import java.io.Serializable;

/**
 * 选择的地区，逐级选择时一直带着
 * */
public class GlobalLocation implements Serializable {
	private static final long serialVersionUID = 2868192026684296968L;
	/**
	 * Fields below the recorded level stay null unless a caller has set them.
	 */
	private String level;//选到的级别
	private String provinceId;//省份id
	private String provinceName;//省份名
	private String cityId;//城市id
	private String cityName;//城市名
	private String areaId;//区id
	private String areaName;//区名
	private String townId;//镇街id
	private String townName;//镇街名

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getTownId() {
		return townId;
	}

	public void setTownId(String townId) {
		this.townId = townId;
	}

	public String getTownName() {
		return townName;
	}

	public void setTownName(String townName) {
		this.townName = townName;
	}
}
