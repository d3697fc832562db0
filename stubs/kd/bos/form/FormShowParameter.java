/*
 * Stand-in for the host platform's show parameter of a form: which form, its page and parent
 * page, how it opens, its custom params, and the rights state the host passes.
 */
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class FormShowParameter {
    private String formId;
    private String pageId = UUID.randomUUID().toString();
    private String parentPageId;
    private String serviceAppId;
    private final OpenStyle openStyle = new OpenStyle();
    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private int cancelRight;
    private boolean cancelDataRight;
    private FormConfig formConfig;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public String getServiceAppId() {
        return serviceAppId;
    }

    public void setServiceAppId(String serviceAppId) {
        this.serviceAppId = serviceAppId;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public int getCancelRight() {
        return cancelRight;
    }

    public void setCancelRight(int cancelRight) {
        this.cancelRight = cancelRight;
    }

    public boolean isCancelDataRight() {
        return cancelDataRight;
    }

    public void setCancelDataRight(boolean cancelDataRight) {
        this.cancelDataRight = cancelDataRight;
    }

    public FormConfig getFormConfig() {
        return formConfig;
    }

    public void setFormConfig(FormConfig formConfig) {
        this.formConfig = formConfig;
    }
}
