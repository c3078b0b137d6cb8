/*
 * Maps checkup task ids to usage counter events through SoftUseUploadController.
 * reportProblemAction is called by the problem loader in PelbeRenProblemHandler, reportProblemShow
 * always sends a common event before its per-task one, and reportSwitchState records whether any
 * problem was available. Ids 100 and 199 are operating slots: they report their type and id as
 * string parameters. On action they also check the configured jump items at the same slot for news
 * or link targets.
 */
package com.tencent.qqpim.apps.pelberen.logic;

import com.tencent.belnonor.apps.permissionguidance.controller.AutoStartupReporter;
import app.config.strategy.ConfigStrategyFactory;
import app.doctor.DoctorParam;
import app.doctor.PelbeRenJumpParam;
import doctor.task.AutoRunPermissionDoctorTask;
import app.report2.SoftUseUploadController;
import app.renlevo.VendorReporter;

/**
 * 日志点上报点
 *
 */
final class PelbeRenReporter {

    static void reportProblemAction(int taskId, String type, String id) {
        // Task 0 (nothing to show, a skipped task or a load error) sends no event; ids without a
        // case, such as 98, send nothing either.
        switch (taskId) {
            case 0:
                break;
            case 101:
                SoftUseUploadController.reportCount(32878, false);
                break;
            case 102:
                SoftUseUploadController.reportCount(32873, false);
                break;
            case 103:
                SoftUseUploadController.reportCount(31918, false);
                break;
            case 104:
                SoftUseUploadController.reportCount(31920, false);
                break;
            case 105:
                SoftUseUploadController.reportCount(31922, false);
                break;
            case 106:
                SoftUseUploadController.reportCount(31924, false);
                break;
            case 107:
                SoftUseUploadController.reportCount(31926, false);
                break;
            case 108:
                SoftUseUploadController.reportCount(31928, false);
                break;
            case 109:
                SoftUseUploadController.reportCount(31930, false);
                break;
            case 110:
                // Task 110 reports permission state and, on ROMs that AutoRunPermissionDoctorTask
                // marks as special, also the vendor first step.
                AutoStartupReporter.reportPermissionState();
                if (AutoRunPermissionDoctorTask.isSpecialRom()) {
                    VendorReporter.reportFirstStep();
                }
                break;
            case 100:
            case 199:
                // Any cast failure, null field or exception during matching is swallowed by the
                // catch, so the parameter event below still fires.
                try {
                    // When called from the loader a stored record exists, so the slot comes from
                    // the record's trailing segments rather than from the engine records.
                    TaskPosition taskPosition = PelbeRenProblemHandler.getTaskPosition(taskId);
                    DoctorParam doctorParam = (DoctorParam) ConfigStrategyFactory.getDoctorStrategy().getConfigData();
                    if (taskPosition != null && doctorParam != null && doctorParam.operatingItems != null) {
                        // Every configured item at the same slot and inner position can add its
                        // own news and link events, so several matches report several times.
                        for (PelbeRenJumpParam pelbeRenJumpParam : doctorParam.operatingItems) {
                            if (pelbeRenJumpParam != null) { // 只处理位置与当前任务位置一致的项
                                if (taskPosition.taskId == pelbeRenJumpParam.taskPosition && taskPosition.innerPosition == pelbeRenJumpParam.innerPosition &&
                                        pelbeRenJumpParam.content != null) { //此时已经匹配好:
                                    if (pelbeRenJumpParam.content.paramItem != null) { // 跳转到新闻时上报
                                        // A news jump is either module "newscontent", or
                                        // "belnonor_home" with jump_tab "news". A null module throws,
                                        // and the catch above absorbs it.
                                        if (pelbeRenJumpParam.content.paramItem.key.equals("newscontent") ||
                                                (pelbeRenJumpParam.content.paramItem.key.equals("belnonor_home") && pelbeRenJumpParam.content.paramItem.params != null &&
                                                        pelbeRenJumpParam.content.paramItem.params.get("jump_tab") != null
                                                        && pelbeRenJumpParam.content.paramItem.params.get("jump_tab").equals("news"))) {
                                            SoftUseUploadController.reportCount(33864, false);
                                        }
                                    }
                                    // Link reporting is independent of the news check, so one item
                                    // can send both events.
                                    if (pelbeRenJumpParam.content.linkItem != null) {
                                        SoftUseUploadController.reportCount(33912, false);
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // String.valueOf on a null type or id sends the text "null".
                SoftUseUploadController.reportStringParams(
                        31932, false, String.valueOf(type), String.valueOf(id));
                break;
        }
    }

    static void reportProblemShow(int taskId, String type, String id) {
        // This common event fires on every call, including task 0 and ids without a case.
        SoftUseUploadController.reportCount(32019, false);
        switch (taskId) {
            case 0:
                break;
            case 101:
                SoftUseUploadController.reportCount(32879, false);
                break;
            case 102:
                SoftUseUploadController.reportCount(32874, false);
                break;
            case 103:
                SoftUseUploadController.reportCount(31919, false);
                break;
            case 104:
                SoftUseUploadController.reportCount(31921, false);
                break;
            case 105:
                SoftUseUploadController.reportCount(31923, false);
                break;
            case 106:
                SoftUseUploadController.reportCount(31925, false);
                break;
            case 107:
                SoftUseUploadController.reportCount(31927, false);
                break;
            case 108:
                SoftUseUploadController.reportCount(31929, false);
                break;
            case 109:
                SoftUseUploadController.reportCount(31931, false);
                break;
            case 110:
                // On show, task 110 only reports the vendor second step, and only on special ROMs.
                if (AutoRunPermissionDoctorTask.isSpecialRom()) {
                    VendorReporter.reportSecondStep();
                }
                break;
            case 100:
            case 199:
                // Sends the same string-parameter report as the action path, under its own event
                // id, without the jump-item lookup.
                SoftUseUploadController.reportStringParams(
                        31933, false, String.valueOf(type), String.valueOf(id));
                break;
        }
    }

    static void reportSwitchState(boolean isSwitchEnable) {
        // True means a non-empty problem list; exactly one of two counter events is sent.
        if (isSwitchEnable) {
            SoftUseUploadController.reportCount(
                    32018, false);
        } else {
            SoftUseUploadController.reportCount(
                    32017, false);
        }
    }
}
