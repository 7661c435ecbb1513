// Stand-in for the signing SDK's MaterialDialog: only named as a field type by the signing screens.
package cn.org.bjca.sdk.core.activity.view;

public class MaterialDialog {
}
