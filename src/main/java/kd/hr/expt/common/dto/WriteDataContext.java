/*
 * State of one sheet while the writer fills it: the entity, the sheet, the next row, the columns
 * (field key and caption) and which batch of the entity is due next. WriteDataByListContext adds
 * the list export's own state.
 */
package kd.hr.expt.common.dto;

import java.util.List;

import kd.bos.entity.datamodel.KeyValue;

import org.apache.poi.xssf.streaming.SXSSFSheet;

public class WriteDataContext {

    private String entityId;
    private SXSSFSheet sheet;
    private int currentWriteRowIndex;
    private List<KeyValue> fieldCaptions;
    private int nextSeq;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public SXSSFSheet getSheet() {
        return sheet;
    }

    public void setSheet(SXSSFSheet sheet) {
        this.sheet = sheet;
    }

    public int getCurrentWriteRowIndex() {
        return currentWriteRowIndex;
    }

    public void setCurrentWriteRowIndex(int currentWriteRowIndex) {
        this.currentWriteRowIndex = currentWriteRowIndex;
    }

    public List<KeyValue> getFieldCaptions() {
        return fieldCaptions;
    }

    public void setFieldCaptions(List<KeyValue> fieldCaptions) {
        this.fieldCaptions = fieldCaptions;
    }

    public int getNextSeq() {
        return nextSeq;
    }

    public void setNextSeq(int nextSeq) {
        this.nextSeq = nextSeq;
    }
}
