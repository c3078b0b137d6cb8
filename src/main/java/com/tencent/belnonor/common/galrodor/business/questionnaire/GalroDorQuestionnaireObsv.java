/*
 * Parses a pushed questionnaire command of five parameters (start time, end time and three text
 * parts) and saves them joined by QuestionnaireInfo.separator under "K_C_C_Q_P", where
 * QuestionnaireInfo.load reads them back. Saving happens inside parse, so handleResult only
 * reports.
 */
package com.tencent.belnonor.common.galrodor.business.questionnaire;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import prefs.SharedPrefsSettings;

/**
 * 问卷信息
 */
public class GalroDorQuestionnaireObsv implements PushResultListener {

    @Override
    public Object parse(List<String> params) {
        try {
            QuestionnaireInfo info = new QuestionnaireInfo();
            info.startTime = Long.parseLong(params.get(0));
            info.endTime = Long.parseLong(params.get(1));
            info.partD = params.get(2);
            info.partE = params.get(3);
            info.partF = params.get(4);
            String sp = QuestionnaireInfo.separator;
            StringBuilder sb = new StringBuilder();
            // Start 100, end 200 and parts "a", "b", "c" become "100@@@200@@@a@@@b@@@c"; the field
            // order must match the indexes load reads.
            sb.append(info.startTime).append(sp).append(info.endTime).append(sp).append(info.partD).append(sp).append(info.partE).append(sp).append(info.partF);
            String data = sb.toString();
            SharedPrefsSettings.getInstance().putString("K_C_C_Q_P", data);
            return info;
        } catch (Exception e) {
            FileLog.logError(toString(), e.toString());
            return null;
        }
    }

    @Override
    public void handleResult(int retCode, GalroDorInfo pushCmdInfo, Object parseResult, long tipsSeqId, long configSeqId, GalroDorExtra galroDorExtra) {
        // Reports whatever retCode or parseResult holds.
        GalroDorReport.reportCmdExecResult(8033, 1);
    }
}
