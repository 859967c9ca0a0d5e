/*
 * Static facade over SnMainFileProcessor for serial-number master files. Every method creates a
 * fresh processor and delegates one call to it, so nothing is shared between calls. Saving comes
 * in two forms: from bill DynamicObjects with their form id, or from ready SnMainFileVO lists.
 * Audit and unaudit use the same update routine, told apart by OperateTypeEnum. Validation
 * likewise has a DynamicObject variant and a raw-map variant for API input, and both return error
 * message lists keyed by a Long.
 */
package kd.occ.ococic.business.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.occ.ococic.business.sn.mainfile.SnMainFileProcessor;
import kd.occ.ococic.enums.OperateTypeEnum;
import kd.occ.ococic.pojo.SnMainFileVO;

/**
 * @name 序列号主档帮助类
 *
 */
public class SnMainFileHelper {

	/**
	 * @description 保存序列号主档
	 * @param billDynObjList
	 */
	public static List<SnMainFileVO> saveSnMainFileBySave(List<DynamicObject> billDynObjList, String billFormId) {

		SnMainFileProcessor snMain = new SnMainFileProcessor();
		return snMain.saveSnMainFile(billDynObjList, billFormId);
	}

	/**
	 * @description 审核时保存序列号主档
	 * @param billIds
	 */
	public static List<SnMainFileVO> saveSnMainFileByAudit(List<Long> billIds, String billFormId) {

		SnMainFileProcessor snMain = new SnMainFileProcessor();
		// Passing OperateTypeEnum.AUDIT is the only difference from saveSnMainFileByUnAudit; both
		// select bills by id list and form id.
		return snMain.updateSnMainFileByFormId(billIds, billFormId, OperateTypeEnum.AUDIT);

	}

	/**
	 * @description 反审核时保存序列号主档
	 * @param billIds
	 */
	public static List<SnMainFileVO> saveSnMainFileByUnAudit(List<Long> billIds, String billFormId) {

		SnMainFileProcessor snMain = new SnMainFileProcessor();
		return snMain.updateSnMainFileByFormId(billIds, billFormId, OperateTypeEnum.UNAUDIT);

	}

	/**
	 * @description 保存序列号主档
	 * @param snMainFileVOList
	 */
	public static List<SnMainFileVO> saveSnMainFile(List<SnMainFileVO> snMainFileVOList) {

		SnMainFileProcessor snMain = new SnMainFileProcessor();
		return snMain.saveSnMainFile(snMainFileVOList);
	}

	/**
	 * @description 删除序列号主档
	 * @param billIds
	 */
	public static void deleteSnMainFile(List<Long> billIds, String billFormId) {

		SnMainFileProcessor snMain = new SnMainFileProcessor();
		// Deletion by bill id and form id returns nothing, unlike the save paths, which return
		// SnMainFileVO lists.
		snMain.deleteSnMainFile(billIds, billFormId);
	}

	/**
	 * 对单据上的序列号进行校验
	 *
	 * @param List
	 *            <DynamicObject> billDynObjList
	 * @return Map<Long, List<String>> billErrMap
	 */
	public static Map<Long, List<String>> checkSnByBill(List<DynamicObject> billDynObjList, String billFormId) {

		SnMainFileProcessor snMain = new SnMainFileProcessor();
		return snMain.checkSnByBill(billDynObjList, billFormId);
	}

	/**
	 * 对单据上的序列号进行校验---api
	 *
	 * @param List
	 *            <Map<Object, Object>> billDynObjList
	 * @return Map<Long, List<String>> billErrMap
	 */
	public static Map<Long, List<String>> apicheckSnByBill(List<Map<Object, Object>> billDynObjList, String billFormId) {

		SnMainFileProcessor snMain = new SnMainFileProcessor();

		// Performs the same check as checkSnByBill but takes untyped maps, as submitted through
		// the API, and routes them to apicheckSnMainFileData.
		return snMain.apicheckSnMainFileData(billDynObjList, billFormId);
	}

	/**
	 * @description 删除序列号主档数据
	 * @param billInfoList
	 */
	public static void deleteSnMainFileCover(List<JSONObject> billInfoList, String billFormId) {

		SnMainFileProcessor snMain = new SnMainFileProcessor();
		// Takes bill data as fastjson JSONObjects rather than ids and hands them to
		// deleteSnMainFileCover.
		snMain.deleteSnMainFileCover(billInfoList, billFormId);
	}

}
