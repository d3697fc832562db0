/*
 * Arguments for the event fired before the template download list opens, carrying extra filters as
 * QFilter objects and as strings. The QFilter list is left out of JSON output, so after
 * serialization only the string list carries filters.
 */
package kd.hr.expt.common.plugin;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.impt.common.plugin.ImportBaseEventArgs;
import kd.sdk.annotation.SdkPublic;

/**
 * 在弹出模板下载页面之前事件
 */
@SdkPublic(scriptName = "打开模板下载列表页面前事件参数")
public class BeforeShowTemplateSelectListEventArgs extends ImportBaseEventArgs{
	
	private static final long serialVersionUID = 6443298767843295738L;

	/**
	 * Both Jackson and fastjson skip this field, so a serialized copy of these args loses the
	 * QFilter objects.
	 */
	@JsonIgnore
	@JSONField(serialize=false)
	/**
	 * 自定义过滤条件
	 */
	private List<QFilter> qFilterList;
    
	
	/**
	 * 过滤条件的字符串形式
	 */
	private List<String> qFilterListStr;
	
	public BeforeShowTemplateSelectListEventArgs(String extParams) {
		super(extParams);
	}

	public List<QFilter> getqFilterList() {
		return qFilterList;
	}

	public void setqFilterList(List<QFilter> qFilterList) {
		this.qFilterList = qFilterList;
	}

	public List<String> getqFilterListStr() {
		return qFilterListStr;
	}

	/**
	 * Private, so code outside this class can read the string list but cannot assign it.
	 */
	private void setqFilterListStr(List<String> qFilterListStr) {
		this.qFilterListStr = qFilterListStr;
	}
	
	
}
