package com.galvano.platform.account.ui.common;

/**
 * The screens of JoypleMainActivity. MAIN screens start the activity; LAYER screens are pushed on
 * top of them and get the back button in the header.
 */
public enum FragmentType {
    JOYPLE_LOGIN(MenuType.MAIN),
    JOYPLE_ACCOUNT_SETTING(MenuType.MAIN),
    JOYPLE_GUEST_ACCOUNT_LINK_UI(MenuType.MAIN),
    JOYPLE_FIND_PASSWORD(MenuType.LAYER),
    JOYPLE_FIND_PASSWROD_FINISHED(MenuType.LAYER),
    JOYPLE_REGISTER(MenuType.LAYER),
    JOYPLE_ENROLL(MenuType.LAYER),
    JOYPLE_CHANGE_PASSWORD(MenuType.LAYER),
    JOYPLE_CHANGE_PASSWORD_CONFIRM(MenuType.LAYER),
    JOYPLE_DELETE_ACCOUNT(MenuType.LAYER);

    public enum MenuType {
        MAIN,
        LAYER
    }

    private final MenuType mMenuType;

    FragmentType(MenuType menuType) {
        mMenuType = menuType;
    }

    public MenuType getMenuType() {
        return mMenuType;
    }
}
