package cn.norletro.dp.fragment;

/**
 * JSFragment-免疫组化（医生底部第四页），和会诊页相同，只是地址不同
 */
public class IhcFragment extends GroupFragment {
    /**
     * Index 3 selects the fourth address in the role's page list.
     */
    @Override
    public int urlIndex() {
        return 3;
    }
}
