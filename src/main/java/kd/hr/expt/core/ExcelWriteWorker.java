/*
 * The last stage of the export pipeline: takes the batches from the data queue until the end
 * marker and writes them to one .xlsx file with POI SXSSF, one sheet per entity, the main entity
 * first. A sheet starts with a header row (the list fields' captions for a list export, the
 * template's fields for a template export), fired through beforeCreateHeaderColumn; each batch is
 * fired through beforeWriteData and written in its place among the entity's batches, so rows keep
 * their order whatever order the load threads finish in. The file goes to the folder of the setting
 * "hies.export.filepath" (the system temp folder by default), under the task's id.
 */
package kd.hr.expt.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ConfigurationUtil;
import kd.hr.expt.common.dto.BaseExportBillData;
import kd.hr.expt.common.dto.ExportContext;
import kd.hr.expt.common.dto.WriteDataByListContext;
import kd.hr.expt.common.plugin.BeforeCreateHeaderColumnEventArgs;
import kd.hr.expt.common.plugin.BeforeWriteDataEventArgs;
import kd.hr.expt.common.plugin.ExportEventConstant;
import kd.hr.expt.common.plugin.UserExportPluginEngine;
import kd.hr.expt.core.init.ExportStart;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * 写Excel的worker
 */
public class ExcelWriteWorker extends ExportWorker {

    private static Log log = LogFactory.getLog(ExcelWriteWorker.class);

    private final SXSSFWorkbook workbook = new SXSSFWorkbook(100);
    private final Map<String, WriteDataByListContext> sheets = new HashMap<>();
    private final Map<String, TreeMap<Integer, BaseExportBillData>> waiting = new HashMap<>();
    private final ExportContext exportContext;
    private int writeCount;

    public ExcelWriteWorker(ExportStart exportStart) {
        super(ExcelWriteWorker.class.getSimpleName(), exportStart, exportStart.getDataQueue(), null, false, 0);
        this.exportContext = exportStart.getExportContext();
    }

    /**
     * Writes until the end marker or a stop, then writes any batch still waiting for one before it
     * that never came, saves the file and hands its path to ExportStart.
     */
    @Override
    public Object call() throws Exception {
        try {
            sheet(exportContext.getMainFormId());
            super.call();
            waiting.values().forEach(batches -> batches.values().forEach(this::write));
            File file = new File(new File(ConfigurationUtil.getString("hies.export.filepath", System.getProperty("java.io.tmpdir")),
                String.valueOf(exportStart.getTaskId())), exportContext.getFileName() + ".xlsx");
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                workbook.write(out);
            }
            exportStart.setFile(file.getPath(), writeCount);
        } finally {
            workbook.dispose();
            workbook.close();
        }
        return null;
    }

    @Override
    protected <T extends BaseExportBillData> void putToOutQueue(List<T> dataList) {
        for (T data : dataList) {
            try {
                WriteDataByListContext context = sheet(data.getEntityId());
                TreeMap<Integer, BaseExportBillData> batches = waiting.computeIfAbsent(data.getEntityId(), key -> new TreeMap<>());
                batches.put(data.getSeq(), data);
                while (!batches.isEmpty() && batches.firstKey() == context.getNextSeq()) {
                    write(batches.pollFirstEntry().getValue());
                }
            } catch (Throwable e) {
                log.error(e);
                exportStart.writeErrorLog(e);
            }
        }
    }

    private WriteDataByListContext sheet(String entityId) {
        WriteDataByListContext context = sheets.get(entityId);
        if (context != null) {
            return context;
        }
        context = new WriteDataByListContext();
        List<KeyValue> columns = new ArrayList<>();
        if ("ByList".equalsIgnoreCase(exportContext.getExportModle())) {
            exportContext.getBillList().getListFields().forEach(field -> columns.add(new KeyValue(field.getFieldName(), field.getCaption())));
        } else {
            exportContext.getTplFields(entityId).forEach(field -> columns.add(new KeyValue(field.getString("field"), field.getString("name"))));
        }
        UserExportPluginEngine.fireUserPluginEvent(exportStart, ExportEventConstant.BEFORE_CREATE_HEADER_COLUMN, new BeforeCreateHeaderColumnEventArgs(entityId, columns));
        context.setEntityId(entityId);
        context.setFieldCaptions(columns);
        context.setSheet(workbook.createSheet(WorkbookUtil.createSafeSheetName(entityId)));
        Row header = context.getSheet().createRow(0);
        for (int i = 0; i < columns.size(); i++) {
            header.createCell(i).setCellValue(columns.get(i).getValue());
        }
        context.setCurrentWriteRowIndex(1);
        sheets.put(entityId, context);
        return context;
    }

    private void write(BaseExportBillData batch) {
        WriteDataByListContext context = sheets.get(batch.getEntityId());
        UserExportPluginEngine.fireUserPluginEvent(exportStart, ExportEventConstant.BEFORE_WRITE_DATA, new BeforeWriteDataEventArgs(batch.getEntityId(), batch.getData()));
        for (DynamicObject data : batch.getData()) {
            Row row = context.getSheet().createRow(context.getCurrentWriteRowIndex());
            context.setCurrentWriteRowIndex(context.getCurrentWriteRowIndex() + 1);
            List<KeyValue> columns = context.getFieldCaptions();
            for (int i = 0; i < columns.size(); i++) {
                setCellValue(row.createCell(i), data.get(columns.get(i).getKey()));
            }
        }
        writeCount += batch.getData().size();
        context.setNextSeq(batch.getSeq() + 1);
    }

    private static void setCellValue(Cell cell, Object value) {
        if (value instanceof Number) {
            cell.setCellValue(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            cell.setCellValue((Boolean) value);
        } else if (value != null) {
            cell.setCellValue(value.toString());
        }
    }
}
