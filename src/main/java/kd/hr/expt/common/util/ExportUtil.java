/*
 * Helpers behind the export dialogs: they decide whether an export touches an encrypted entity and
 * open either the entity password page or the export progress page as a modal form on the parent
 * view. Both form openers build a FormShowParameter from the current view's custom params, the
 * parent page cache's permission keys (via putPermissionInfo) and the target entity number, then
 * show it on the parent view and push the action there with sendFormAction. The other helpers
 * clone a BillList with its own list model, update an export task's status, read a person id
 * through a virtual field registration and read list fields with a retry.
 */
package kd.hr.expt.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.ListField;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.ReflectionUtils;
import kd.hr.expt.common.dto.TplInfo;
import kd.hr.expt.common.enu.HiesExportRes;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.ReflectUtil;
import kd.hr.hies.business.TaskInfoHelper;
import kd.hr.hies.business.TemplateServiceHelper;
import kd.hr.hies.common.dto.TaskInfo;
import kd.hr.hies.common.util.MetaMenuUtil;

/**
 * 导出工具类
 *
 */
public class ExportUtil {

    private static Log log = LogFactory.getLog(ExportUtil.class);

    /**
     * Form id of the modal progress page that showProgressForm opens on the parent view.
     */
    public static final String FORMID_EXPORTDATA_PROGRESS = "hies_exportdataprogress";

    /**
     * Entity holding encryption configuration rows; isEntityEncrypt only asks whether any row's
     * "entity" value is in a given set.
     */
    private static final String PAGE_HIES_ENTITYENCRYPTCONF = "hies_entityencryptconf";
    /**
     * Form id of the modal page that showEntityPwdForm opens.
     */
    private static final String PAGE_HIES_ENTITYENCRYPTPWDCONF = "hies_entityencryptpwdconf";

    private static final String EXPORT_PARAMETER = "ExportParameter";
    /**
     * Custom-parameter key under which showProgressForm passes the template info's entity password
     * to the progress form.
     */
    private static final String CUSTPARAM_ENTITY_PWD = "pwdport";

    /**
     * Clones the list, then reflectively calls createListModel on the clone and stores the result
     * in its listModel field, so the clone gets a model built for itself rather than whatever
     * clone() left there; any reflection failure surfaces as the declared Throwable.
     */
    public static BillList cloneBillList(BillList source) throws Throwable {
        BillList clone = (BillList) source.clone();
        Field listModelField = ReflectUtil.getField(clone.getClass(),"listModel");
        ReflectionUtils.makeAccessible(listModelField);
        Method createListModelMethod = ReflectUtil.getMethod(clone.getClass(), "createListModel");
        ReflectionUtils.makeAccessible(createListModelMethod);
        Object listModel = createListModelMethod.invoke(clone);
        listModelField.set(clone, listModel);
        return clone;
    }

    /**
     * 判断实体是否加密
     *
     * @param entityNumber 实体
     * @param tplPkId      下载模板的ID
     * @return
     */
    public static boolean isEntityEncrypt(String entityNumber, Long tplPkId){
        // No template chosen: only the entity itself, resolved through MetaMenuUtil, is checked.
        if (ObjectUtils.isEmpty(tplPkId)) {
            String modelType = MetaMenuUtil.getModelType(entityNumber);
            // A query list model is checked through the entities it queries; any other model type
            // is checked through all entity numbers MetaMenuUtil returns for it.
            if (!"QueryListModel".equals(modelType)) {
                return ORM.create().exists(PAGE_HIES_ENTITYENCRYPTCONF, new QFilter("entity","in",MetaMenuUtil.getAllEntityNumber(entityNumber)));
            } else {
                Set<String> queryEntityNumbers = MetaMenuUtil.getQueryEntityNumbers(entityNumber);
                return ORM.create().exists(PAGE_HIES_ENTITYENCRYPTCONF, new QFilter("entity","in",queryEntityNumbers));
            }
        }
        //已选择模板时, 需要把模板关联实体加入到校验项中.
        Set<String> relationEntitys = TemplateServiceHelper.getRelationEntitys(tplPkId);
        // With a template, the template's related entities and the exported entity itself are all
        // expanded and checked, so encryption on any one of them counts.
        relationEntitys.add(entityNumber);
        return ORM.create().exists(PAGE_HIES_ENTITYENCRYPTCONF, new QFilter("entity","in",MetaMenuUtil.getAllEntityNumber(relationEntitys)));
    }

    /**
     * Opens the progress form on the parent view; the current page's custom params are copied
     * first so the keys put afterwards (file name, password, extParam, template id, formId)
     * override any same-named source keys.
     */
    public static void showProgressForm(TplInfo tplInfo, IFormView curView, String extParam, String customFileName, String entityNumber){
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORMID_EXPORTDATA_PROGRESS);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        Map<String, Object> customParams = showParameter.getCustomParams();

        FormShowParameter curPageParameter = curView.getFormShowParameter();
        Map<String, Object> srcParams = curPageParameter.getCustomParams();
        customParams.putAll(srcParams);

        // 导出的文件名=实体名或模板名+导出时间
        String yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String excelName;
        long templateId = tplInfo.getTplPkId();
        // A template id of -1 means no template: the name uses the current page's "entityname"
        // param and no tplpkid is passed, so the progress page sees no template id.
        if (templateId == -1) {
            excelName = String.format(ResManager.loadKDString("导出列表_%1$s_%2$s", HiesExportRes.ExportUtil_1.resId(), "hrmp-hies-export"),
                    curPageParameter.getCustomParam("entityname"),
                    yyyyMMddHHmmss.substring(4));
        } else {
            excelName = String.format(ResManager.loadKDString("导出数据_%1$s_%2$s", HiesExportRes.ExportUtil_2.resId(), "hrmp-hies-export"),
                    tplInfo.getTplName(),
                    yyyyMMddHHmmss.substring(4));
            customParams.put("tplpkid",String.valueOf(templateId));
        }
        if (HRStringUtils.isNotEmpty(customFileName)) {
            excelName = customFileName;
        }
        // 文件名不可以有空格和/分割符
        excelName = excelName.replace(" ", "_").replace("/", "_");
        customParams.put("exportFileName", excelName);
        customParams.put(CUSTPARAM_ENTITY_PWD,tplInfo.getEntityPwd());
        customParams.put("extParam", extParam);
        // True unless the page cache holds exactly "false"; a missing entry also gives true.
        showParameter.setCustomParam("isCurrentList", !"false".equals(curView.getPageCache().get("isCurrentList")));

        // 进度条窗口需要参数取父窗口
        IFormView parentView = curView.getViewNoPlugin(curView.getFormShowParameter().getParentPageId());

        //传递父窗口权限参数
        putPermissionInfo(showParameter,parentView.getPageCache());
        customParams.put("formId",entityNumber);
        parentView.showForm(showParameter);
        curView.sendFormAction(parentView);
    }

    /**
     * Opens the password form with the same inputs the progress form would need (template info,
     * extParam, file name, isCurrentList) passed as custom params rather than applied.
     */
    public static void showEntityPwdForm(TplInfo tplInfo, IFormView curView, String extParam, String customFileName, String entityNumber){
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(PAGE_HIES_ENTITYENCRYPTPWDCONF);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("tplInfo", tplInfo);
        showParameter.getCustomParams().putAll(curView.getFormShowParameter().getCustomParams());
        showParameter.setCustomParam("extParam", extParam);
        showParameter.setCustomParam("isCurrentList", !"false".equals(curView.getPageCache().get("isCurrentList")));
        showParameter.setCustomParam("customFileName", customFileName);

        // 进度条窗口需要参数取父窗口
        IFormView parentView = curView.getViewNoPlugin(curView.getFormShowParameter().getParentPageId());

        //传递父窗口权限参数
        putPermissionInfo(showParameter,parentView.getPageCache());
        // The current page's params are copied a second time after the explicit keys and
        // permission keys, so any same-named key from the current page wins; formId is put last
        // and always holds entityNumber.
        showParameter.getCustomParams().putAll(curView.getFormShowParameter().getCustomParams());
        showParameter.getCustomParams().put("formId",entityNumber);
        parentView.showForm(showParameter);
        curView.sendFormAction(parentView);
    }

    /**
     * 导出进度条页面显示传递权限参数
     * @param showParameter
     */
    public static void putPermissionInfo(FormShowParameter showParameter, IPageCache parentPageCache) {
        // Copies ten permission-related values from the parent page cache into custom params under
        // the same keys; a key absent from the cache is passed as whatever get returns for it.
        showParameter.setCustomParam("BillTypeId",parentPageCache.get("BillTypeId"));
        showParameter.setCustomParam("ServiceAppId",parentPageCache.get("ServiceAppId"));
        showParameter.setCustomParam("CheckRightAppId",parentPageCache.get("CheckRightAppId"));
        showParameter.setCustomParam("BillFormId",parentPageCache.get("BillFormId"));
        showParameter.setCustomParam("ListName",parentPageCache.get("ListName"));
        showParameter.setCustomParam("OperateKey",parentPageCache.get("OperateKey"));
        showParameter.setCustomParam("PermissionItemId",parentPageCache.get("PermissionItemId"));
        showParameter.setCustomParam("RealPermissionEntityId",parentPageCache.get("RealPermissionEntityId"));
        showParameter.setCustomParam("MainOrgIds",parentPageCache.get("MainOrgIds"));
        showParameter.setCustomParam("OperateName",parentPageCache.get("OperateName"));
    }

    /**
     * Builds a TaskInfo carrying only id, schedule status and extparam and hands it to
     * TaskInfoHelper.doUpdate.
     */
    public static void updateRejectExportTask(Long taskPkid, String scheduleStatus, String extparam) {
        TaskInfo info = new TaskInfo();
        info.setId(taskPkid);
        info.setSchedulestatus(scheduleStatus);
        info.setExtparam(extparam);
        TaskInfoHelper.doUpdate(info);
    }

    /**
     * The person field path is taken from the "leftalias" of the last row in the registration's
     * "entryentity"; earlier rows are overwritten in the loop.
     */
    public static Object getDynamicObjectHrPersonId(DynamicObject dy, DynamicObject hrVirtualFieldRegister){
        String persionField = "";
        DynamicObjectCollection entryentity = hrVirtualFieldRegister.getDynamicObjectCollection("entryentity");
        for (DynamicObject item : entryentity) {
            persionField = item.getString("leftalias");
        }
        // Cuts the alias at its last dot and appends ".id", e.g. "a.b.c" becomes "a.b" and the
        // value read is "a.b.id".
        persionField = HRStringUtils.substring(persionField, 0, persionField.lastIndexOf("."));
        return dy.get(persionField + ".id");
    }

    /**
     * Reading list fields can throw ConcurrentModificationException; this waits 500 ms and calls
     * itself again until a read succeeds.
     */
    public static List<ListField> getListFields(BillList billList) {
        try {
            return billList.getListFields();
        } catch (ConcurrentModificationException e) {
            log.warn("ExportUtil.getListFields_ConcurrentModificationException!");
            try {
                TimeUnit.MILLISECONDS.sleep(500);
            } catch (InterruptedException interruptedException) {
                // An interrupt during the wait is only logged, and the retry still happens.
                log.warn("InterruptedException");
            }
            return getListFields(billList);
        }
    }


}
