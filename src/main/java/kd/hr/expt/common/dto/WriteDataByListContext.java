/*
 * Holds the mutable state for one list-driven export that writes rows into a streaming Excel
 * sheet: the target sheet, the next row index, a sequence counter, a first-row flag, field
 * captions, a map of id sets and number-format options. The class has only getters and setters and
 * no logic, so callers must advance the row index, read and clear the first-row flag, and fill the
 * maps themselves. The sequence counter is an AtomicInteger and the id map a ConcurrentHashMap, so
 * those two can be updated from several threads; every other field is a plain, unsynchronized
 * field.
 */
package kd.hr.expt.common.dto;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.entity.datamodel.KeyValue;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.option.ListUserOption;

import org.apache.poi.xssf.streaming.SXSSFSheet;

public class WriteDataByListContext extends WriteDataContext{

    private SXSSFSheet sheet;
    /**
     * Starts at 0 and nothing in this class advances it, so callers must store each new row
     * position through the setter.
     */
    private int currentWriteRowIndex =0;
    private AtomicInteger seq = new AtomicInteger();
    /**
     * True from construction; only the setter clears it.
     */
    private boolean fileFirstRow  =true;
    private List<KeyValue> fieldCaptions;
    /**
     * Keyed by string, each value an inner concurrent map; created empty, so the getter returns
     * null only if a caller passes null to the setter.
     */
    private ConcurrentHashMap<String,ConcurrentHashMap<Object,Object>> idSetMap =new ConcurrentHashMap<>();
    private ListUserOption providerListUserOption ;
    private boolean stripTrailingZeros;
    /**
     * Created empty as a plain HashSet, which unlike idSetMap is not synchronized.
     */
    private Set<String> zeroShow = new HashSet<>();
    private FormatObject format;

    /**
     * Package-private with no initializer, so these three flags start false.
     */
    boolean  showSeq;
    boolean existSeq;
    boolean existFSeq;



    public boolean isFileFirstRow() {
        return fileFirstRow;
    }

    public void setFileFirstRow(boolean fileFirstRow) {
        this.fileFirstRow = fileFirstRow;
    }

    public AtomicInteger getSeq() {
        return seq;
    }

    /**
     * Replacing the instance resets counting; code still holding the old AtomicInteger keeps
     * counting on that separate object.
     */
    public void setSeq(AtomicInteger seq) {
        this.seq = seq;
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

    public ConcurrentHashMap<String, ConcurrentHashMap<Object, Object>> getIdSetMap() {
        return idSetMap;
    }

    public void setIdSetMap(ConcurrentHashMap<String, ConcurrentHashMap<Object, Object>> idSetMap) {
        this.idSetMap = idSetMap;
    }

    public SXSSFSheet getSheet() {
        return sheet;
    }

    public void setSheet(SXSSFSheet sheet) {
        this.sheet = sheet;
    }

    public ListUserOption getProviderListUserOption() {
        return providerListUserOption;
    }

    public void setProviderListUserOption(ListUserOption providerListUserOption) {
        this.providerListUserOption = providerListUserOption;
    }

    public boolean isStripTrailingZeros() {
        return stripTrailingZeros;
    }

    public void setStripTrailingZeros(boolean stripTrailingZeros) {
        this.stripTrailingZeros = stripTrailingZeros;
    }

    public Set<String> getZeroShow() {
        return zeroShow;
    }

    public void setZeroShow(Set<String> zeroShow) {
        this.zeroShow = zeroShow;
    }

    public FormatObject getFormat() {
        return format;
    }

    public void setFormat(FormatObject format) {
        this.format = format;
    }

    public boolean isShowSeq() {
        return showSeq;
    }

    public void setShowSeq(boolean showSeq) {
        this.showSeq = showSeq;
    }

    public boolean isExistSeq() {
        return existSeq;
    }

    public void setExistSeq(boolean existSeq) {
        this.existSeq = existSeq;
    }

    public boolean isExistFSeq() {
        return existFSeq;
    }

    public void setExistFSeq(boolean existFSeq) {
        this.existFSeq = existFSeq;
    }
}
