/*
 * Drives the texts and control states of an export progress dialog. Each public call builds a
 * fresh TextInfo that holds the localized texts for one stage (start, running, finished), and
 * setControlText copies those texts into the dialog's label controls. Only non-blank texts are
 * written, so at each stage any label without new text keeps showing its previous value. The
 * dialog therefore reads correctly when initText, progressText and completeText are called in that
 * order during one export, and completeText also switches which controls are visible.
 */
package kd.hr.expt.business;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.lang.Lang;
import kd.hr.expt.common.enu.HiesExportRes;

public class ExportProgressHelper {

    /**
     * These keys must match the dialog's control ids, and every control that setControlText looks
     * up by them is cast to Label.
     */
    public static final String BTN_TOBACKGROUD = "tobackgroud";
    //历史查询
    public static final String CTRL_SHOWHISTORY = "showhistory";
    //main title
    public static final String CTRL_MAIN_TITLE = "maintitle";
    // file name
    public static final String CTRL_FILENAME = "exportfilename";
    // remaining time
    public static final String CTRL_REMAINING_TIME = "remainingtime";
    //公共提示
    public static final String CTRL_TIPS = "tips";
    public static final String CTRL_PROGRESS = "progress";
    public static final String VECTOR_SUCCESS = "sucvector";
    /**
     * Holds the language that was current when the class was first loaded; isNotStartLanguage
     * compares the user's language against it.
     */
    static Lang startLanguage = Lang.get();

    private static TextInfo init(String fileName) {
        return new TextInfo().init(fileName);
    }

    /**
     * Writes the starting texts, then hides the success icon and the close button until
     * completeText shows them again.
     */
    public static void initText(IFormView view, String fileName) {
        setControlText(view, init(fileName));
        view.setVisible(Boolean.FALSE, VECTOR_SUCCESS, "close");
    }


    private static TextInfo progress(String curExecuteNum, String totalNum, String remainingTime, int progress) {
        return new TextInfo().progress(curExecuteNum, totalNum, remainingTime, progress);
    }

    /**
     * Blank counts, a blank remaining time, or a progress of 0 or less each leave the matching
     * label as it was.
     */
    public static void progressText(IFormView view, String curExecuteNum, String totalNum, String remainingTime,
                                    int progress) {
        setControlText(view, progress(curExecuteNum, totalNum, remainingTime, progress));
    }

    private static TextInfo complete(String totalNum, String totalCostTime) {
        return new TextInfo().complete(totalNum, totalCostTime);
    }

    /**
     * complete sets tips and progress to empty strings, but empty texts are never written to a
     * label, so those labels are hidden here rather than cleared. The file name label, which was
     * disabled when the name was written, is enabled again.
     */
    public static void completeText(IFormView view, String totalNum, String totalCostTime) {
        setControlText(view, complete(totalNum, totalCostTime));
        view.setEnable(Boolean.TRUE, CTRL_FILENAME);
        view.setVisible(Boolean.FALSE, CTRL_TIPS, CTRL_PROGRESS, "btncancel", BTN_TOBACKGROUD);
        view.setVisible(Boolean.TRUE, VECTOR_SUCCESS, "close");
    }

    /**
     * The file name label is disabled as soon as a non-blank name is written to it; the other
     * labels only receive text.
     */
    public static void setControlText(IFormView view, TextInfo textInfo) {
        Label label = (Label) view.getControl(CTRL_MAIN_TITLE);
        setControlText(label, textInfo.getMainTitle());
        label = (Label) view.getControl(CTRL_FILENAME);
        String fileName = textInfo.getFileName();
        if (StringUtils.isNotBlank(fileName)) {
            setControlText(label, textInfo.getFileName());
            view.setEnable(Boolean.FALSE, CTRL_FILENAME);
        }
        label = (Label) view.getControl(CTRL_REMAINING_TIME);
        setControlText(label, textInfo.getRemainingTime());
        label = (Label) view.getControl(CTRL_PROGRESS);
        setControlText(label, textInfo.getProgress());
        label = (Label) view.getControl(CTRL_TIPS);
        setControlText(label, textInfo.getTips());
        label = (Label) view.getControl(CTRL_SHOWHISTORY);
        setControlText(label, textInfo.getHistory());
    }

    /**
     * A blank or null message is skipped, so it never erases text already on the label.
     */
    private static void setControlText(Label label, String msg) {
        if (StringUtils.isNotBlank(msg)) {
            label.setText(msg);
        }
    }

    /**
     * Holds the texts for one stage. Every field starts as an empty string, and setControlText
     * treats an empty field as leaving that label alone.
     */
    public static class TextInfo {
        //main title
        String mainTitle = "";
        // file name
        String fileName = "";
        // remaining time
        String remainingTime = "";
        //公共提示
        String tips = "";
        String progress = "";
        String history = "";

        /**
         * True when no main title has been set yet, or when the user's language now differs from
         * the one captured at class load.
         */
        private boolean isNotStartLanguage() {
            return StringUtils.isBlank(mainTitle) || !Lang.get().equals(startLanguage);
        }

        /**
         * Sets the file name, main title, tips and history. Remaining time and progress stay
         * empty, so those labels keep whatever the dialog already shows.
         */
        private TextInfo init(String fileName) {
            this.fileName = String.format(
                    ResManager.loadKDString("%s",
                            HiesExportRes.ExportProgressHelper_1.resId(), "hrmp-hies-export"), fileName);
            initMainTitle();
            initTips();
            initHistory();
            // In this case a new TextInfo that carries the same four texts is returned instead of
            // this one.
            if (isNotStartLanguage()) {
                TextInfo initTextInfo = new TextInfo();
                initTextInfo.setFileName(this.fileName);
                initTextInfo.setMainTitle(mainTitle);
                initTextInfo.setTips(tips);
                initTextInfo.setHistory(history);
                return initTextInfo;
            }
            return this;
        }

        /**
         * For example, curExecuteNum "200", totalNum "1000" and progress 20 give a title carrying
         * (200/1000) and a progress of "20%". The title changes only when both counts are
         * non-blank.
         */
        private TextInfo progress(String curExecuteNum, String totalNum, String remainingTime, int progress) {
            if (StringUtils.isNotBlank(curExecuteNum) && StringUtils.isNotBlank(totalNum)) {
                mainTitle = String.format(
                        ResManager.loadKDString("正在导出数据… (%1$s/%2$s)",
                                HiesExportRes.ExportProgressHelper_2.resId(), "hrmp-hies-export"),
                        curExecuteNum,
                        totalNum);
            }
            if (StringUtils.isNotBlank(remainingTime)) {
                this.remainingTime = String.format(
                        ResManager.loadKDString("预计时长： %s",
                                HiesExportRes.ExportProgressHelper_3.resId(), "hrmp-hies-export"),
                        remainingTime);
            }
            if (progress > 0) {
                this.progress = progress + "%";
            }
            return this;
        }

        private TextInfo complete(String totalNum, String totalCostTime) {
            // totalNum and totalCostTime are formatted without checks, so blank values still
            // produce a title and a time line.
            mainTitle = String.format(
                    ResManager.loadKDString("导出成功，总计%1$s条数据",
                            HiesExportRes.ExportProgressHelper_4.resId(), "hrmp-hies-export"),
                    totalNum);
            remainingTime = String.format(
                    ResManager.loadKDString("共耗时 %s",
                            HiesExportRes.ExportProgressHelper_5.resId(), "hrmp-hies-export"),
                    totalCostTime);
            tips = "";
            progress = "";
            return this;
        }

        public String getMainTitle() {
            return mainTitle;
        }

        private void initMainTitle() {
            mainTitle = String.format(
                    ResManager.loadKDString("正在导出数据…",
                            HiesExportRes.ExportProgressHelper_6.resId(), "hrmp-hies-export"));
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getRemainingTime() {
            return remainingTime;
        }

        private void initRemainingTime() {
            remainingTime = ResManager.loadKDString("预计时长：正在计算",
                    HiesExportRes.ExportProgressHelper_7.resId(), "hrmp-hies-export");
        }

        public String getTips() {
            return tips;
        }

        public void initTips() {
            tips = ResManager.loadKDString(
                    "若导出时间过长，可转入后台。转入后，可前往“HR通用服务>HR导入导出>导入导出记录”查看进度与下载文件。",
                    HiesExportRes.ExportProgressHelper_8.resId(), "hrmp-hies-export");
        }

        public String getProgress() {
            return progress;
        }

        public void initProgress() {
            // "0%" is non-blank, so unlike progress(...) called with 0, it does overwrite the
            // progress label.
            progress = "0%";
        }

        public void setMainTitle(String mainTitle) {
            this.mainTitle = mainTitle;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public String getHistory() {
            return history;
        }

        public void setHistory(String history) {
            this.history = history;
        }

        private void initHistory() {
            history = ResManager.loadKDString(
                    "历史导出记录",
                    HiesExportRes.ExportProgressHelper_9.resId(), "hrmp-hies-export");
        }

    }
}
