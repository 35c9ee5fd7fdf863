/*
 * Stand-in for the WPS Office revision views: the final text or the original one.
 */
package cn.wps.moffice.service.doc;

public enum WdRevisionsView {
    wdRevisionsViewFinal,
    wdRevisionsViewOriginal
}
