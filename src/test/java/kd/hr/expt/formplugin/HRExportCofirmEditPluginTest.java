/*
 * Tests the export confirmation dialog (HRExportCofirmEditPlugin) as the host runs it: opening it
 * through the confirm-message plug-in hook, and OK on a direct or a template export, with the
 * rights checks, entity encryption, template resolution and the template-list plug-in hook.
 */
package kd.hr.expt.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.svc.util.permission.datarule.DataRulePermissionUtil;
import kd.hr.expt.ExportFixture;
import kd.hr.expt.common.dto.TplInfo;
import kd.hr.expt.common.plugin.BeforeShowConfirmMessageEventArgs;
import kd.hr.expt.common.plugin.BeforeShowTemplateSelectListEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;

/**
 * Builds each dialog with the fixture's confirmDialog on a list page, clicks btnok, then reads
 * what the list page was asked to show: the progress form, the password form for encrypted
 * entities, or a template select list. Plug-in classes named in opPlugins change the confirm texts
 * and cached values, throw, or replace the template-list filters. Templates are saved in
 * hies_diaetplconf by tpl with defaults for a usable export template (enabled, normal source,
 * scope all, new import type), and each test overrides one field to make one unusable or special.
 */
class HRExportCofirmEditPluginTest {
    private static final String TPL = "hies_diaetplconf";
    /**
     * Kept in a constant so the select-list filter check can compare against the same object the
     * plug-in sets.
     */
    private static final QFilter PLUGIN_FILTER = new QFilter("name", "!=", "旧模板");

    public static class ConfirmPlugin implements HRExportPlugin {
        @Override
        public void beforeShowConfirmMessage(BeforeShowConfirmMessageEventArgs args) {
            // Each value changed here must reach the dialog's message, page cache and, after OK,
            // the progress form.
            args.setTips("确认" + args.getTips());
            args.setEntityNameDesc(args.getEntityNameDesc() + "档案");
            args.setFormId("hr_cfm_form");
            args.setQueryEntityId("hr_cfm_query");
            args.setCustomFileName("员工名单");
            args.setExtParams("{\"scope\":1}");
        }
    }

    public static class FailingPlugin implements HRExportPlugin {
        @Override
        public void beforeShowConfirmMessage(BeforeShowConfirmMessageEventArgs args) {
            throw new IllegalStateException("插件出错");
        }
    }

    public static class FilterPlugin implements HRExportPlugin {
        @Override
        public void beforeShowTemplateSelectList(BeforeShowTemplateSelectListEventArgs args) {
            // Replaces the hook's filter list; the select-list test expects this filter after the
            // id and tmpltype filters.
            args.setqFilterList(new ArrayList<>(List.of(PLUGIN_FILTER)));
        }
    }

    // Opening the dialog

    @Test
    void openingAppliesConfirmPluginAndOkExportsWhatItReturned() {
        String entity = ExportFixture.entity(1);
        ListView list = ExportFixture.listView(entity, "id");
        FormView dialog = ExportFixture.confirmDialog(list, "opPlugins", ConfirmPlugin.class.getName());

        // The entity name gets 档案 appended and is put into the content "导出%s?", and the tips get
        // the 确认 prefix.
        assertEquals("确认导出员工档案?", ((Label) dialog.getControl("message")).getText());
        IPageCache cache = dialog.getPageCache();
        assertEquals("hr_cfm_form", cache.get("formId"));
        assertEquals("hr_cfm_query", cache.get("queryEntityId"));
        assertEquals("员工名单", cache.get("customFileName"));
        // isCurrentList is false here, where the plug-in changed formId, and true in the direct
        // test without a plug-in.
        assertEquals("false", cache.get("isCurrentList"));
        assertEquals("{\"scope\":1}", cache.get("extParam"));

        dialog.getControl("btnok").click();
        FormShowParameter progress = shown(list);
        assertEquals("hr_cfm_form", progress.getCustomParam("formId"));
        // oprFormId keeps the list's entity while formId carries the plug-in's form.
        assertEquals(entity, progress.getCustomParam("oprFormId"));
        assertEquals("员工名单", progress.getCustomParam("exportFileName"));
        assertEquals(false, progress.getCustomParam("isCurrentList"));
        assertEquals("{\"scope\":1}", progress.getCustomParam("extParam"));
    }

    @Test
    void failingConfirmPluginShowsErrorAndCachesNothing() {
        ListView list = ExportFixture.listView(ExportFixture.entity(1), "id");
        FormView dialog = ExportFixture.confirmDialog(list, "opPlugins", FailingPlugin.class.getName());

        // The exception message becomes the only notification, and neither the message label nor
        // isCurrentList is set.
        assertEquals(List.of("插件出错"), dialog.getNotifications());
        assertNull(((Label) dialog.getControl("message")).getText());
        assertNull(dialog.getPageCache().get("isCurrentList"));
    }

    // OK on a direct export

    @Test
    void okRefusedByCancelledRightsOrPermissionLeavesDialogOpen() {
        String entity = ExportFixture.entity(1);
        ListView list = ExportFixture.listView(entity, "id");
        FormView both = ExportFixture.confirmDialog(list);
        both.getFormShowParameter().setCancelDataRight(true);
        cancelFunctionRight(both);
        FormView function = ExportFixture.confirmDialog(list);
        cancelFunctionRight(function);
        FormView permission = ExportFixture.confirmDialog(list);

        // The data right is checked before the function right.
        assertRefused(both, "对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。");
        assertRefused(function, "对不起，您的员工列表功能权限已发生变更，无法继续操作，请重新打开页面。");
        // Switched only after the rights cases, so those are refused for their own reason.
        list.getPageCache().put("PermissionItemId", "not_granted_item");
        assertRefused(permission, "无“" + entity + "”的“导出”权限，请联系管理员。");
        // No refused OK opens anything on the list page.
        assertTrue(list.getShownForms().isEmpty());
    }

    @Test
    void okOnDirectExportOpensProgressFormOnListPage() {
        String entity = ExportFixture.entity(1);
        ListView list = ExportFixture.listView(entity, "id");
        FormView dialog = ExportFixture.confirmDialog(list);
        assertEquals("导出员工?", ((Label) dialog.getControl("message")).getText());
        assertEquals("true", dialog.getPageCache().get("isCurrentList"));

        dialog.getControl("btnok").click();
        FormShowParameter progress = shown(list);
        assertEquals("hies_exportdataprogress", progress.getFormId());
        assertEquals(ShowType.Modal, progress.getOpenStyle().getShowType());
        // Name pattern: 导出列表, the display name 员工, then ten digits.
        assertTrue(((String) progress.getCustomParam("exportFileName")).matches("导出列表_员工_\\d{10}"));
        assertEquals("hrpi", progress.getCustomParam("CheckRightAppId"));
        assertEquals(entity, progress.getCustomParam("BillFormId"));
        assertEquals(entity, progress.getCustomParam("formId"));
        assertEquals(true, progress.getCustomParam("isCurrentList"));
        // A direct export carries no template id.
        assertNull(progress.getCustomParam("tplpkid"));
        assertTrue(dialog.isClosed());
        // On success the dialog closes and sends an action to the list page.
        assertEquals(List.of(list), dialog.getSentActions());
    }

    @Test
    void encryptedEntityOrTemplateRelatedEntityOpensPasswordForm() {
        String entity = ExportFixture.entity(1);
        // Saving a row in hies_entityencryptconf marks the entity encrypted, so OK opens the
        // password form instead of the progress form.
        encrypt(entity);
        ListView list = ExportFixture.listView(entity, "id");
        FormView dialog = ExportFixture.confirmDialog(list);
        dialog.getControl("btnok").click();
        FormShowParameter pwd = shown(list);
        assertEquals("hies_entityencryptpwdconf", pwd.getFormId());
        assertEquals(ShowType.Modal, pwd.getOpenStyle().getShowType());
        assertEquals(entity, pwd.getCustomParam("formId"));
        assertTrue(dialog.isClosed());

        // Only the template's related entity is encrypted, not the exported one.
        String tplEntity = ExportFixture.entity(1);
        String related = tplEntity + "_rel";
        encrypt(related);
        DynamicObjectCollection relations = new DynamicObjectCollection();
        relations.add(ExportFixture.row("rentity", ExportFixture.row("id", related)));
        long tplId = tpl(tplEntity, "关联模板", "entityrelation", relations);
        ListView tplList = ExportFixture.listView(tplEntity, "id");
        tplDialog(tplList).getControl("btnok").click();
        FormShowParameter tplPwd = shown(tplList);
        assertEquals("hies_entityencryptpwdconf", tplPwd.getFormId());
        // The chosen template travels to the password form as a TplInfo with its id.
        assertEquals(tplId, ((TplInfo) tplPwd.getCustomParam("tplInfo")).getTplPkId());
    }

    // OK on a template export

    @Test
    void singleUsableTemplateExportsWithItAtOnce() {
        String entity = ExportFixture.entity(1);
        long id = tpl(entity, "在职员工");
        // Each of these is unusable for one reason: import type, disabled, another use scope, full
        // source, hidden by the data rule below, or another entity; only 在职员工 remains.
        tpl(entity, "导入模板", "tmpltype", "import");
        tpl(entity, "停用模板", "enable", "0");
        tpl(entity, "他人模板", "usescope", "9999");
        tpl(entity, "全量", "source", "full");
        tpl(entity, "隐藏模板");
        tpl(ExportFixture.entity(1), "别的实体");
        ListView list = ExportFixture.listView(entity, "id");
        FormView dialog = tplDialog(list);

        // The data rule is set just around the click and reset in finally, so it cannot hide
        // templates in other tests.
        DataRulePermissionUtil.setDataRule(TPL, new QFilter("name", "!=", "隐藏模板"));
        try {
            dialog.getControl("btnok").click();
        } finally {
            DataRulePermissionUtil.setDataRule(TPL, null);
        }
        FormShowParameter progress = shown(list);
        assertEquals("hies_exportdataprogress", progress.getFormId());
        assertEquals(String.valueOf(id), progress.getCustomParam("tplpkid"));
        // Name pattern: 导出数据, the template name, then ten digits.
        assertTrue(((String) progress.getCustomParam("exportFileName")).matches("导出数据_在职员工_\\d{10}"));
        assertTrue(dialog.isClosed());
    }

    @Test
    void noTemplateUsesFullTemplateOrElseShowsEmptySelectList() {
        String entity = ExportFixture.entity(1);
        // With only a full template it is used at once, and the file name takes 全量模板 and the
        // display name instead of the template's name.
        long fullId = tpl(entity, "全量", "source", "full");
        ListView list = ExportFixture.listView(entity, "id");
        tplDialog(list).getControl("btnok").click();
        FormShowParameter progress = shown(list);
        assertEquals("hies_exportdataprogress", progress.getFormId());
        assertEquals(String.valueOf(fullId), progress.getCustomParam("tplpkid"));
        assertTrue(((String) progress.getCustomParam("exportFileName")).matches("导出数据_全量模板_员工_\\d{10}"));

        // With no template at all the select list still opens, with the filter "1 != 1" so it
        // lists nothing.
        ListView bare = ExportFixture.listView(ExportFixture.entity(1), "id");
        tplDialog(bare).getControl("btnok").click();
        ListShowParameter select = (ListShowParameter) shown(bare);
        assertEquals("hies_expttplselectbyimpt", select.getFormId());
        assertEquals(List.of(QFilter.of("1 != 1")), select.getListFilterParameter().getQFilters());
    }

    @Test
    void severalTemplatesOpenSelectListWithTheirIdsAndPluginFilter() {
        String entity = ExportFixture.entity(1);
        long first = tpl(entity, "模板一");
        long second = tpl(entity, "模板二");
        ListView list = ExportFixture.listView(entity, "id");
        // OprCategory exptpl makes the select list open on the export form,
        // hies_expttplselectbyexpt, rather than the import one.
        FormView dialog = tplDialog(list, "OprCategory", "exptpl", "opPlugins", FilterPlugin.class.getName());
        dialog.getControl("btnok").click();

        ListShowParameter select = (ListShowParameter) shown(list);
        assertEquals("hies_expttplselectbyexpt", select.getFormId());
        assertEquals(ShowType.Modal, select.getOpenStyle().getShowType());
        assertTrue(select.isLookUp());
        assertEquals(List.of(new QFilter("id", "in", List.of(first, second)), new QFilter("tmpltype", "=", "export"),
            PLUGIN_FILTER), select.getListFilterParameter().getQFilters());
        assertEquals(entity, select.getCustomParam("formId"));
        assertEquals("hrpi", select.getCustomParam("CheckRightAppId"));
        assertEquals(List.of(list), dialog.getSentActions());
    }

    @Test
    void onlyDeleteTemplatesOpenSelectListWithThemAndFullTemplate() {
        String entity = ExportFixture.entity(1);
        // A delete template is not taken as the single usable one; with the full template both are
        // offered on the import select form.
        long delete = tpl(entity, "删除模板", "importtype", "delete");
        long full = tpl(entity, "全量", "source", "full");
        ListView list = ExportFixture.listView(entity, "id");
        tplDialog(list).getControl("btnok").click();

        ListShowParameter select = (ListShowParameter) shown(list);
        assertEquals("hies_expttplselectbyimpt", select.getFormId());
        assertEquals(List.of(new QFilter("id", "in", List.of(delete, full)), new QFilter("tmpltype", "=", "export")),
            select.getListFilterParameter().getQFilters());
    }

    /**
     * Every template dialog starts as a Tpl export of export-type templates; extra pairs follow
     * and can add keys such as OprCategory.
     */
    private static FormView tplDialog(ListView list, Object... params) {
        List<Object> all = new ArrayList<>(List.of("exportModle", "Tpl", "tmpltype", "export"));
        all.addAll(List.of(params));
        return ExportFixture.confirmDialog(list, all.toArray());
    }

    private static long tpl(String entity, String name, Object... pairs) {
        long id = ORM.create().genLongId(TPL);
        // Defaults make a usable export template; pairs override single fields to exclude it for
        // one reason.
        DynamicObject row = ExportFixture.row("id", id, "name", name, "entity", ExportFixture.row("number", entity),
            "tmpltype", "export", "source", "normal", "enable", "1", "usescope", "all", "importtype", "new");
        for (int i = 0; i < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
        ORM.create().save(TPL, row);
        return id;
    }

    private static void encrypt(String entity) {
        ORM.create().save("hies_entityencryptconf", ExportFixture.row("id", ORM.create().genLongId("x"), "entity", entity));
    }

    private static void cancelFunctionRight(FormView dialog) {
        // The form caption 员工列表 appears in the refusal message of the function-right check.
        dialog.getFormShowParameter().setCancelRight(1);
        dialog.getFormShowParameter().setFormConfig(new FormConfig("员工列表"));
    }

    /**
     * A refusal leaves exactly one notification and the dialog open.
     */
    private static void assertRefused(FormView dialog, String message) {
        dialog.getControl("btnok").click();
        assertEquals(List.of(message), dialog.getNotifications());
        assertFalse(dialog.isClosed());
    }

    /**
     * Exactly one form may be shown on the list page per test.
     */
    private static FormShowParameter shown(ListView list) {
        assertEquals(1, list.getShownForms().size());
        return list.getShownForms().get(0);
    }
}
