package com.example.konturvpn;

public final class R {

    public static final class id {
        public static int appsContainer = 2131230800;
        public static int bottomNav = 2131230815;
        public static int btnActivatePromo = 2131230820;
        public static int btnCheckUpdate = 2131230821;
        public static int btnClosePaywall = 2131230822;
        public static int btnCopyCode = 2131230823;
        public static int btnCopyId = 2131230824;
        public static int btnGoToPlans = 2131230825;
        public static int btnRestoreNow = 2131230826;
        public static int btnRestorePaywall = 2131230827;
        public static int btnSelectPlanBottom = 2131230828;
        public static int btnServer = 2131230829;
        public static int btnToggleVpn = 2131230830;
        public static int cardLanguage = 2131230835;
        public static int cardPaywall = 2131230836;
        public static int cardPrivacy = 2131230837;
        public static int cardProfile = 2131230838;
        public static int cardPromo = 2131230839;
        public static int cardRestore = 2131230840;
        public static int cardTelegram = 2131230841;
        public static int cardTerms = 2131230842;
        public static int cardTraffic = 2131230843;
        public static int cardUpdate = 2131230844;
        public static int chevronProfile = 2131230856;
        public static int chevronPromo = 2131230857;
        public static int chevronRestore = 2131230858;
        public static int contentProfile = 2131230873;
        public static int contentPromo = 2131230874;
        public static int contentRestore = 2131230875;
        public static int etPromo = 2131230928;
        public static int headerProfile = 2131230957;
        public static int headerPromo = 2131230958;
        public static int headerRestore = 2131230959;
        public static int icNavApps = 2131230967;
        public static int icNavHome = 2131230968;
        public static int icNavPlans = 2131230969;
        public static int icNavSettings = 2131230970;
        public static int ivAppIcon = 2131230985;
        public static int ivCurrentServerFlag = 2131230986;
        public static int ivServerFlag = 2131230987;
        public static int layoutApps = 2131230992;
        public static int layoutBottomPlanAction = 2131230993;
        public static int layoutMain = 2131230994;
        public static int layoutPlans = 2131230995;
        public static int layoutServers = 2131230996;
        public static int loadingOverlay = 2131231005;
        public static int loadingProgress = 2131231006;
        public static int navApps = 2131231067;
        public static int navHome = 2131231068;
        public static int navPlans = 2131231069;
        public static int navSettings = 2131231070;
        public static int plansContainer = 2131231121;
        public static int serversContainer = 2131231161;
        public static int statusBarPanel = 2131231195;
        public static int switchApp = 2131231201;
        public static int toolbar = 2131231237;
        public static int toolbarApps = 2131231238;
        public static int toolbarPlans = 2131231239;
        public static int toolbarServers = 2131231240;
        public static int trafficGraph = 2131231244;
        public static int tvAppName = 2131231253;
        public static int tvAppVersion = 2131231254;
        public static int tvAppsHint = 2131231255;
        public static int tvCurrentLanguage = 2131231256;
        public static int tvCurrentPlanInfo = 2131231257;
        public static int tvDaysLeft = 2131231258;
        public static int tvDeviceId = 2131231259;
        public static int tvHeaderStatus = 2131231260;
        public static int tvLoadingStatus = 2131231261;
        public static int tvNavApps = 2131231262;
        public static int tvNavHome = 2131231263;
        public static int tvNavPlans = 2131231264;
        public static int tvNavSettings = 2131231265;
        public static int tvPlanName = 2131231266;
        public static int tvPlanPrice = 2131231267;
        public static int tvPlanPricePerMonth = 2131231268;
        public static int tvRestoreCode = 2131231269;
        public static int tvServerItemName = 2131231270;
        public static int tvServerItemSub = 2131231271;
        public static int tvServerName = 2131231272;
        public static int tvServerStatusBadge = 2131231273;
        public static int tvStatus = 2131231274;
        public static int tvTermsAgreement = 2131231275;
        public static int tvTitle = 2131231276;
        public static int tvTraffic = 2131231277;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_settings = 2131427357;
        public static int item_app = 2131427376;
        public static int item_plan = 2131427377;
        public static int item_server = 2131427378;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;
        public static int app_version = 2131689501;
        public static int apps_hint = 2131689503;
        public static int btn_activate_promo = 2131689510;
        public static int btn_check_update = 2131689511;
        public static int btn_close = 2131689512;
        public static int btn_copy_code = 2131689513;
        public static int btn_copy_id = 2131689514;
        public static int btn_restore_subscription = 2131689515;
        public static int btn_turn_off = 2131689516;
        public static int btn_turn_on = 2131689517;
        public static int chevron_right = 2131689528;
        public static int continue_with_price = 2131689530;
        public static int current_status_title = 2131689531;
        public static int device_id_label = 2131689532;
        public static int error_network = 2131689535;
        public static int error_no_key = 2131689536;
        public static int error_payment = 2131689537;
        public static int error_vpn_start = 2131689538;
        public static int lang_english = 2131689545;
        public static int lang_russian = 2131689546;
        public static int lang_system = 2131689547;
        public static int loading_checking_connection = 2131689548;
        public static int loading_offline = 2131689549;
        public static int loading_ready = 2131689550;
        public static int loading_updating_apps = 2131689551;
        public static int msg_device_id_copied = 2131689590;
        public static int msg_plans_empty = 2131689591;
        public static int msg_restore_code_copied = 2131689592;
        public static int msg_select_plan = 2131689593;
        public static int msg_server_selected = 2131689594;
        public static int msg_server_soon = 2131689595;
        public static int msg_vpn_permission_denied = 2131689596;
        public static int nav_apps = 2131689659;
        public static int nav_home = 2131689660;
        public static int nav_plans = 2131689661;
        public static int notification_text = 2131689662;
        public static int notification_title = 2131689663;
        public static int payments_disabled = 2131689669;
        public static int paywall_message = 2131689670;
        public static int paywall_title = 2131689671;
        public static int plan_month_1 = 2131689672;
        public static int plan_month_3 = 2131689673;
        public static int plan_month_6 = 2131689674;
        public static int plan_year_1 = 2131689675;
        public static int price_per_month = 2131689676;
        public static int privacy_policy = 2131689677;
        public static int promo_action = 2131689678;
        public static int promo_dialog_hint = 2131689679;
        public static int promo_dialog_message = 2131689680;
        public static int promo_dialog_title = 2131689681;
        public static int promo_error = 2131689682;
        public static int promo_hint = 2131689683;
        public static int promo_invalid = 2131689684;
        public static int promo_label = 2131689685;
        public static int promo_not_found = 2131689686;
        public static int promo_ok = 2131689687;
        public static int promo_used = 2131689688;
        public static int restore_action = 2131689689;
        public static int restore_code_hint = 2131689690;
        public static int restore_code_label = 2131689691;
        public static int restore_code_unknown = 2131689692;
        public static int restore_error = 2131689693;
        public static int restore_hint = 2131689694;
        public static int restore_message = 2131689695;
        public static int restore_not_found = 2131689696;
        public static int restore_ok = 2131689697;
        public static int restore_paywall_link = 2131689698;
        public static int restore_title = 2131689699;
        public static int section_documents = 2131689704;
        public static int section_language = 2131689705;
        public static int section_profile = 2131689706;
        public static int select_plan_prompt = 2131689707;
        public static int server_de_name = 2131689708;
        public static int server_de_sub = 2131689709;
        public static int server_fr_name = 2131689710;
        public static int server_fr_sub = 2131689711;
        public static int server_nl_name = 2131689712;
        public static int server_nl_sub = 2131689713;
        public static int server_soon = 2131689714;
        public static int server_us_name = 2131689715;
        public static int server_us_sub = 2131689716;
        public static int session_disconnected = 2131689717;
        public static int session_limit_reached = 2131689718;
        public static int settings_choose_language = 2131689719;
        public static int settings_title = 2131689720;
        public static int subscription_active_format = 2131689724;
        public static int subscription_conditions = 2131689725;
        public static int subscription_expired = 2131689726;
        public static int subscription_expired_format = 2131689727;
        public static int subscription_left = 2131689728;
        public static int subscription_loading = 2131689729;
        public static int telegram_label = 2131689730;
        public static int terms_agreement_text = 2131689731;
        public static int text_privacy = 2131689732;
        public static int text_terms = 2131689733;
        public static int title_apps = 2131689734;
        public static int title_plans = 2131689735;
        public static int title_servers = 2131689736;
        public static int traffic_used = 2131689737;
        public static int update_available = 2131689738;
        public static int update_download = 2131689739;
        public static int update_error = 2131689740;
        public static int update_hint = 2131689741;
        public static int update_label = 2131689742;
        public static int update_latest = 2131689743;
        public static int user_agreement = 2131689744;
        public static int vpn_active = 2131689745;
        public static int vpn_disconnected = 2131689746;
        public static int vpn_protected = 2131689747;
        public static int vpn_unprotected = 2131689748;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_KonturVPN = 2131755097;
        public static int KonturNavLabel = 2131755299;
        public static int Theme_KonturVPN = 2131755561;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
        public static int locales_config = 2131886082;

        private xml() {
        }
    }

    public static final class drawable {
        public static int arrow = 2131165303;
        public static int bg_card = 2131165306;
        public static int bg_glow_blue = 2131165307;
        public static int bg_glow_purple = 2131165308;
        public static int bg_logo_tile = 2131165309;
        public static int bg_panel_bottom = 2131165310;
        public static int bg_panel_top = 2131165311;
        public static int card = 2131165320;
        public static int custom_progress = 2131165321;
        public static int ic_apps = 2131165327;
        public static int ic_device = 2131165337;
        public static int ic_flag_de = 2131165338;
        public static int ic_flag_fr = 2131165339;
        public static int ic_flag_nl = 2131165340;
        public static int ic_flag_us = 2131165341;
        public static int ic_gateway = 2131165342;
        public static int ic_internet = 2131165343;
        public static int ic_router = 2131165352;
        public static int ic_server = 2131165354;
        public static int ic_site = 2131165355;
        public static int ic_tun = 2131165356;
        public static int ic_xray = 2131165357;
        public static int power = 2131165430;
        public static int settings = 2131165431;
        public static int shield = 2131165432;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class color {
        public static int AccentColor = 2131034112;
        public static int AppBackground = 2131034113;
        public static int BlackText = 2131034114;
        public static int BorderColor = 2131034115;
        public static int CardBackground = 2131034116;
        public static int PanelSurface = 2131034117;
        public static int RedError = 2131034118;
        public static int TextGray = 2131034119;
        public static int White = 2131034120;
        public static int ic_launcher_background = 2131034216;

        private color() {
        }
    }

    private R() {
    }
}
