/*
 * Runs the confirmation dialog that comes before an HR export. On creation it calls the remote
 * export service's runConfirmPlugin. It caches the returned extParam, formId, queryEntityId,
 * customFileName and an isCurrentList flag in this page's cache, and shows the formatted message.
 * Clicking OK first checks cancelled data and function rights, then operation permission, using
 * values from the parent page's cache. It then either opens the password or progress form
 * directly, or resolves export templates and opens a modal template select list on the parent
 * view. Later steps read the cache entries written in afterCreateNewData, so that method must run
 * before click.
 */
package kd.hr.expt.formplugin;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.dto.ImportPermissionParam;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.mservice.ImportPermissionService;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.svc.util.permission.datarule.DataRulePermissionUtil;
import kd.hr.expt.common.dto.TplInfo;
import kd.hr.expt.common.enu.HiesExportRes;
import kd.hr.expt.common.plugin.BeforeShowTemplateSelectListEventArgs;
import kd.hr.expt.common.util.ExportUtil;
import kd.hr.expt.mservice.api.IExportService;
import kd.hr.hbp.common.util.HRQFilterHelper;
import kd.hr.hies.business.TemplateApplyScopeServiceHelper;
import kd.hr.hies.business.TemplateServiceHelper;
import kd.hr.hies.common.dto.Result;
import kd.hr.hies.common.enu.OprCategory;
import kd.hr.hies.common.util.MethodUtil;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

public class HRExportCofirmEditPlugin extends AbstractFormPlugin {

    /**
     * One instance per plugin; checkPermission uses it both to validate and to report a failed
     * check on this view.
     */
    private final ImportPermissionService importPermissionService = new ImportPermissionService();

    private static final String BTN_OK = "btnok";
    private static final String CONTENT = "content";
    private static final String DISPLAY_NAME = "displayName";

    @Override
    public void initialize() {
        // Only the OK button is registered, so click only ever receives that key.
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String content = (String)parameter.getCustomParam(CONTENT);
        String displayName = (String)parameter.getCustomParam(DISPLAY_NAME);
        Map<String, Object> mapParam = new HashMap<>(2);
        mapParam.put(CONTENT, content);
        mapParam.put(DISPLAY_NAME, displayName);
        mapParam.put("pageId", parameter.getParentPageId());
        mapParam.put("opPlugins", parameter.getCustomParam("opPlugins"));
        mapParam.put("listPlugins", parameter.getCustomParam("listPlugins"));
        mapParam.put("entityId", this.getEntityNumber());

        // The route app id is computed from this form's service app id and passed, with the
        // IExportService simple name and method name, to the dispatch call; mapParam is the single
        // argument.
        String routeAppId = MethodUtil.getRouteAppId(this.getView().getFormShowParameter().getServiceAppId());
        Result result = (Result)DispatchServiceHelper.invokeService("kd.hr.expt.servicehelper", routeAppId,
            IExportService.class.getSimpleName(), "runConfirmPlugin", new Object[] {mapParam});
        if (!result.isSuccess()) {
            this.getView().showErrorNotification(result.getMsg());
            return;
        }
        // The result data is read as a string map with the keys extParam, formId, queryEntityId,
        // customFileName, content and displayName.
        Map<String, String> data = (Map<String, String>)result.getData();
        this.getPageCache().put("extParam", data.get("extParam"));
        this.getPageCache().put("formId", data.get("formId"));
        this.getPageCache().put("queryEntityId", data.get("queryEntityId"));
        // Defaults to "true" and flips to "false" only when the plugin returned a non-empty formId
        // or queryEntityId that differs from the one the dialog was opened with, for example
        // opened with "a" and given back "b".
        this.getPageCache().put("isCurrentList", "true");
        this.getPageCache().put("customFileName", data.get("customFileName"));
        String formId = data.get("formId");
        String queryEntityId = data.get("queryEntityId");
        if ((StringUtils.isNotEmpty(formId) && !parameter.getCustomParam("formId").equals(formId)
            || (StringUtils.isNotEmpty(queryEntityId) && !parameter.getCustomParam("queryEntityId").equals(queryEntityId)))) {
            this.getPageCache().put("isCurrentList", "false");
        }
        // The returned content is used as a format pattern with the returned display name as its
        // only argument, so a "%s" in it receives the name.
        String showMsg = String.format(data.get(CONTENT), data.get(DISPLAY_NAME));
        Label messages = (Label)this.getControl("message");
        messages.setText(showMsg);
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control)evt.getSource()).getKey();
        if (BTN_OK.equals(key)) {
            // notPassPermission has already shown any error notification, so returning here leaves
            // the dialog open without exporting.
            if (this.notPassPermission()) {
                return;
            }
            this.doExport();
        }
    }

    private void doExport() {
        IFormView view = this.getView();

        FormShowParameter parameter = view.getFormShowParameter();

        // Stores the formId the dialog was opened with under oprFormId, leaving the cached formId
        // that getEntityNumber prefers unchanged.
        parameter.setCustomParam("oprFormId", parameter.getCustomParam("formId"));
        String entityNumber = this.getEntityNumber();

        // 直接导出时不需要选模板，直接显示异步任务
        if ("Tpl".equals(parameter.getCustomParam("exportModle"))) {
            // 需要显示模板选择界面
            this.showSelectTemplate(entityNumber);
        } else {
            // 直接显示异步任务
            TplInfo tplInfo = new TplInfo();
            // Direct export uses an empty TplInfo and checks encryption with a null template id.
            // An encrypted entity opens the password form first; otherwise the progress form opens
            // at once.
            boolean isEntityEncrypt = ExportUtil.isEntityEncrypt(entityNumber, null);
            
            String extParam = this.getPageCache().get("extParam");
            String customFileName = this.getPageCache().get("customFileName");
            if (isEntityEncrypt) {
                ExportUtil.showEntityPwdForm(tplInfo, view, extParam, customFileName, entityNumber);
            } else {
                ExportUtil.showProgressForm(tplInfo, view, extParam, customFileName, entityNumber);
            }
        }

        // The confirmation dialog closes after either branch has shown its next form.
        view.close();
    }

    /**
     * Combines five filters: templates of this entity, the current tmpltype, the user's template
     * scope, source normal, external or empty, and enabled. A data rule is added when one exists.
     * The flag is true only when no template has a non-delete importtype, so it is also true when
     * nothing is found.
     */
    private Pair<List<TplInfo>, Boolean> queryTmpls(String entityNumber) {
        QFilter currentUserRightTpt = TemplateApplyScopeServiceHelper.getCurrentUserTemplate();
        List<QFilter> filters = new ArrayList<>(5);
        filters.add(new QFilter("entity.number", "=", entityNumber));
        filters.add(new QFilter("tmpltype", "=", tplType()));
        filters.add(currentUserRightTpt);
        filters.add(new QFilter("source", "in", Arrays.asList("normal", "external", "")));
        filters.add(HRQFilterHelper.buildEnable());

        IFormView parentView = this.getParentView();
        final String appId = parentView.getPageCache().get("CheckRightAppId");
        // The data rule is looked up for the current user in the app id cached on the parent page;
        // a null result means no extra restriction is added.
        QFilter dataRule = DataRulePermissionUtil.getDataRule(RequestContext.getOrCreate().getCurrUserId(), appId, "hies_diaetplconf");
        if (dataRule != null) {
            filters.add(dataRule);
        }

        DynamicObjectCollection queryCollection =
            QueryServiceHelper.query("HRExportByTpl", "hies_diaetplconf", "id, name, importtype", filters.toArray(new QFilter[] {}), "", -1);
        boolean isAllDelTpl = true;
        List<TplInfo> datas = new ArrayList<>();
        for (DynamicObject dynamicObject : queryCollection) {
            TplInfo tplInfo = new TplInfo();
            tplInfo.setTplPkId(dynamicObject.getLong("id"));
            tplInfo.setTplName(dynamicObject.getString("name"));
            datas.add(tplInfo);
            if (!OprCategory.isDelete(dynamicObject.getString("importtype"))) {
                isAllDelTpl = false;
            }
        }
        return Pair.of(datas, isAllDelTpl);
    }

    private IFormView getParentView() {
        // The parent view is found by the parent page id without plugins; its page cache supplies
        // CheckRightAppId and the other permission values.
        return this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
    }

    private String tplType() {
        // tmpltype comes from this dialog's custom params and is used in the template query, the
        // full-template lookup and the select list.
        return (String)this.getView().getFormShowParameter().getCustomParam("tmpltype");
    }

    /**
     * Has three outcomes. A single non-delete template, or the full template when none is found,
     * is exported at once and the dialog closes. Otherwise a modal lookup list opens on the parent
     * view, filtered by the ids found, or by an always-false filter when even the full template is
     * missing.
     */
    private void showSelectTemplate(String entityNumber) {
        IPageCache parentPageCache = this.getParentView().getPageCache();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String extParam = this.getPageCache().get("extParam");
        String customFileName = this.getPageCache().get("customFileName");
        Pair<List<TplInfo>, Boolean> tplListBooleanPair = this.queryTmpls(entityNumber);
        List<TplInfo> tpls = tplListBooleanPair.getLeft();
        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(2);
        if (CollectionUtils.isNotEmpty(tpls)) {
            List<Long> tmplIds = tpls.stream().map(TplInfo::getTplPkId).collect(Collectors.toList());
            // When every found template is delete-type, the full template's id is appended to
            // tmplIds and the select list is still shown.
            if (Boolean.TRUE.equals(tplListBooleanPair.getRight())) {
                DynamicObject dynObj = TemplateServiceHelper.getFullTemplate(entityNumber, "", tplType());
                if (!ObjectUtils.isEmpty(dynObj)) {
                    tmplIds.add(dynObj.getLong("id"));
                }
            } else {
                // 若只有一个模板，则直接使用,不弹出是选择界面
                if (tmplIds.size() <= 1) {
                    IFormView view = this.getView();
                    TplInfo tplInfo = tpls.get(0);
                    boolean isEntityEncrypt = ExportUtil.isEntityEncrypt(this.getEntityNumber(), tplInfo.getTplPkId());
                    if (isEntityEncrypt) {
                        ExportUtil.showEntityPwdForm(tplInfo, view, extParam, customFileName, this.getEntityNumber());
                    } else {
                        ExportUtil.showProgressForm(tplInfo, view, extParam, customFileName, this.getEntityNumber());
                    }
                    view.close();
                    return;
                }
            }
            // The list is limited to exactly those ids, with the full template's for delete-type
            // templates, and the same tmpltype.
            qFilters.add(new QFilter("id", "in", tmplIds));
            qFilters.add(new QFilter("tmpltype", "=", tplType()));
        } else {
            // 若查询不到模板，则使用全量模板
            DynamicObject dynObj = TemplateServiceHelper.getFullTemplate(entityNumber, "", tplType());
            if (!ObjectUtils.isEmpty(dynObj)) {
                String resFullTemplate =
                    ResManager.loadKDString("全量模板", HiesExportRes.ExptTplSelectPlugin_5.resId(), "hrmp-hies-export");
                String displayName = (String)formShowParameter.getCustomParam(DISPLAY_NAME);
                // For example, displayName "Employee" becomes the localized full-template label,
                // an underscore, then "Employee".
                displayName = resFullTemplate + '_' + displayName;

                IFormView view = this.getView();
                TplInfo tplInfo = new TplInfo();
                tplInfo.setTplPkId(dynObj.getLong("id"));
                tplInfo.setTplName(displayName);
                boolean isEntityEncrypt = ExportUtil.isEntityEncrypt(this.getEntityNumber(), tplInfo.getTplPkId());
                if (isEntityEncrypt) {
                    ExportUtil.showEntityPwdForm(tplInfo, view, extParam, customFileName, this.getEntityNumber());
                } else {
                    ExportUtil.showProgressForm(tplInfo, view, extParam, customFileName, this.getEntityNumber());
                }
                view.close();
                return;
            }
            // 无可用模板，列表不显示任何数据
            qFilters.add(QFilter.of("1 != 1"));
        }

        FormView view = (FormView)this.getView();
        ListShowParameter showParameter = new ListShowParameter();

        // The OprCategory custom param picks between the two select list forms.
        if (OprCategory.isExportByExptpl((String)formShowParameter.getCustomParam("OprCategory"))) {
            showParameter.setFormId("hies_expttplselectbyexpt");
        } else {
            showParameter.setFormId("hies_expttplselectbyimpt");
        }
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setShowTitle(false);
        showParameter.setHasRight(true);
        // A single-select modal lookup, so the user returns exactly one template.
        showParameter.setLookUp(true);
        showParameter.setMultiSelect(false);
        showParameter.setCustomParam("tmpltype", this.tplType());
        ExportUtil.putPermissionInfo(showParameter, parentPageCache);
        // Same-named keys from this dialog's params can replace values set above. The calls below
        // then replace extParam, formId, isCurrentList, queryEntityId and customFileName with the
        // resolved ones.
        showParameter.getCustomParams().putAll(formShowParameter.getCustomParams());
        showParameter.setCustomParam("extParam", extParam);
        // The resolved entity number: the cached formId from runConfirmPlugin, or else the
        // opened-with formId.
        showParameter.setCustomParam("formId", this.getEntityNumber());
        // Passed as a boolean that is false only when the cache holds the string "false".
        showParameter.setCustomParam("isCurrentList", !"false".equals(this.getPageCache().get("isCurrentList")));
        showParameter.setCustomParam("queryEntityId", this.getQueryEntityId());
        showParameter.setCustomParam("customFileName", customFileName);

        // 插件可修改选择模版的过滤字段
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(6);
        params.put("entityId", this.getEntityNumber());
        params.put("extParam", extParam);
        params.put("opPlugins", formShowParameter.getCustomParam("opPlugins"));
        params.put("listPlugins", formShowParameter.getCustomParam("listPlugins"));
        
        String routeAppId = MethodUtil.getRouteAppId(formShowParameter.getServiceAppId());
        // Plugins may add filters as serialized strings. Each string is turned back into a QFilter
        // and appended. If the call fails or no strings are returned, the filters stay as built
        // above.
        Result result = (Result)DispatchServiceHelper.invokeService("kd.hr.expt.servicehelper", routeAppId,
            IExportService.class.getSimpleName(), "beforeShowTemplateSelectListEvent", new Object[] {params});
        if (result.isSuccess()) {
            BeforeShowTemplateSelectListEventArgs args = (BeforeShowTemplateSelectListEventArgs)result.getData();
            if (args.getqFilterListStr() != null) {
                List<QFilter> qFilterList = new LinkedList<>();
                args.getqFilterListStr().forEach(item -> qFilterList.add(QFilter.fromSerializedString(item)));
                args.setqFilterList(qFilterList);
                qFilters.addAll(args.getqFilterList());
            }
        }

        showParameter.setListFilterParameter(new ListFilterParameter(qFilters, null));

        IFormView parentView = this.getParentView();
        // The list is shown from the parent view, because this dialog closes in doExport; the
        // parent's form action is then sent through this view.
        parentView.showForm(showParameter);
        view.sendFormAction(parentView);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent beforeClosedEvent) {
        // Only delegates to the base class; no extra close handling.
        super.beforeClosed(beforeClosedEvent);
    }

    /**
     * 校验操作权限
     */
    private boolean checkPermission() {
        // The validation fills this result, and it is handed to doFailCheckRight when the check
        // fails.
        OperationResult result = new OperationResult();

        IFormView view = this.getView();
        IPageCache pageCache = this.getParentView().getPageCache();

        // 所属组织
        String orgIdsStr = pageCache.get("MainOrgIds");
        ImportPermissionParam.Buidler importPermissionParamBuidler = new ImportPermissionParam.Buidler().setBizAppId(pageCache.get("CheckRightAppId"))
            .setMainOrgIds(
                StringUtils.isNotBlank(orgIdsStr) ? JSONObject.parseArray(orgIdsStr, Long.class) : new ArrayList<Long>(0))
            .setRealEntityId(pageCache.get("RealPermissionEntityId")).setCurrentEntityId(pageCache.get("BillFormId"))
            .setOperateName(pageCache.get("OperateName")).setPermissionItemId(pageCache.get("PermissionItemId")).setResult(result);
        // All builder values come from the parent page's cache, so this check depends on the
        // parent having stored them.
        if (!this.importPermissionService.validatePermission(importPermissionParamBuidler.build())) {
            this.importPermissionService.doFailCheckRight(view, result);
            return false;
        }
        return true;
    }

    /**
     * 判断是否满足权限
     */
    private boolean notPassPermission() {
        // Data right is checked before function right. The first KDBizException is shown and
        // counts as a failure, and operation permission is checked only when both pass.
        try {
            // 菜单级和数据级的权限判断
            this.handleCancelDataRight();
            this.handleCancelRight();
        } catch (KDBizException e) {
            this.getView().showErrorNotification(e.getMessage());
            return true;
        }

        // 校验操作权限
        return !this.checkPermission();
    }

    private void handleCancelRight() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Zero means the function right was not cancelled. Any other value throws an exception
        // naming the form's localized caption.
        if (formShowParameter.getCancelRight() == 0) {
            return;
        }
        FormConfig config = formShowParameter.getFormConfig();
        String formName = config.getCaption().getLocaleValue();
        throw new KDBizException(String.format(
            ResManager.loadKDString("对不起，您的%1$s功能权限已发生变更，无法继续操作，请重新打开页面。",
                HiesExportRes.HRExportPlugin_1.resId(), "hrmp-hies-export"),
            formName));
    }

    private void handleCancelDataRight() {
        // Throws only when the show parameter marks the data right as cancelled.
        if (!this.getView().getFormShowParameter().isCancelDataRight()) {
            return;
        }
        throw new KDBizException(ResManager.loadKDString("对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。",
            HiesExportRes.HRExportPlugin_2.resId(), "hrmp-hies-export"));
    }
    
    private String getEntityNumber() {
        // A cached formId written from the runConfirmPlugin result wins. An empty or absent value
        // falls back to the opened-with formId.
        String formId = this.getPageCache().get("formId");
        if (StringUtils.isEmpty(formId)) {
            formId = (String)this.getView().getFormShowParameter().getCustomParam("formId");
        }
        return formId;
    }
    
    private String getQueryEntityId() {
        // Resolves in the same way as getEntityNumber, but for queryEntityId.
        String queryEntityId = this.getPageCache().get("queryEntityId");
        if (StringUtils.isEmpty(queryEntityId)) {
            queryEntityId = (String)this.getView().getFormShowParameter().getCustomParam("queryEntityId");
        }
        return queryEntityId;
    }
}
