// Stand-in for the signing SDK's remember-PIN screen: asks whether to remember the PIN, stores the
// answer and finishes with RESULT_OK either way.
package cn.org.bjca.sdk.core.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.bjca.sdk.core.inner.values.a;

public class RememberActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView ask = new TextView(this);
        ask.setText("是否记住签名密码，下次签名免输密码？");
        root.addView(ask);
        root.addView(button("记住密码", true));
        root.addView(button("不记住", false));
        setContentView(root);
    }

    private Button button(String text, final boolean remember) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a.a().a(remember);
                setResult(RESULT_OK);
                finish();
            }
        });
        return button;
    }
}
