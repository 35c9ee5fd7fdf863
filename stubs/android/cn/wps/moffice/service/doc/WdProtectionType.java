/*
 * Stand-in for the WPS Office protection kinds of a document.
 */
package cn.wps.moffice.service.doc;

public enum WdProtectionType {
    wdNoProtection,
    wdAllowOnlyRevisions,
    wdAllowOnlyComments,
    wdAllowOnlyFormFields,
    wdAllowOnlyReading
}
