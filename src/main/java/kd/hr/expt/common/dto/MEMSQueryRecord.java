/*
 * State of a multi-entity (MEMS) template export, shared by the dispatcher and its load tasks:
 * per child entity the "left,right" relation properties, the right-side values the main rows
 * gave, whether the main entity is done, and the child entity being loaded now.
 */
package kd.hr.expt.common.dto;

import java.util.Map;
import java.util.Set;

/**
 * MEMS多实体查询记录
 */
public class MEMSQueryRecord {

    private Map<String, String> fieldMap;
    private Map<String, Set<Object>> childRelateValus;
    private volatile boolean mainEntityHasFinished;
    private volatile String currentChildEnitytId;

    public Map<String, String> getFieldMap() {
        return fieldMap;
    }

    public void setFieldMap(Map<String, String> fieldMap) {
        this.fieldMap = fieldMap;
    }

    public Map<String, Set<Object>> getChildRelateValus() {
        return childRelateValus;
    }

    public void setChildRelateValus(Map<String, Set<Object>> childRelateValus) {
        this.childRelateValus = childRelateValus;
    }

    public boolean isMainEntityHasFinished() {
        return mainEntityHasFinished;
    }

    public void setMainEntityHasFinished(boolean mainEntityHasFinished) {
        this.mainEntityHasFinished = mainEntityHasFinished;
    }

    public String getCurrentChildEnitytId() {
        return currentChildEnitytId;
    }

    public void setCurrentChildEnitytId(String currentChildEnitytId) {
        this.currentChildEnitytId = currentChildEnitytId;
    }
}
