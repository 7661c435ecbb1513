package cn.norletro.dp.activity.detail;

/**
 * 病例申请等带标题的网页，和ChooseRoleActivity一样由extras（url、title、refresh）决定
 */
public class DiagnoseCaseActivity extends ChooseRoleActivity {
}
