package com.renberel.mapajury;

public final class R {

    public static final class color {
        public static int accent_color = 2131034137;
        public static int accent_dark = 2131034138;
        public static int actionbar_background = 2131034141;
        public static int black = 2131034148;
        public static int selectedItemBackground = 2131034892;
        public static int white = 2131034901;

        private color() {
        }
    }

    public static final class drawable {
        public static int crosshair_icon = 2131165335;
        public static int edit_text_background = 2131165341;
        public static int eksploracja_icon = 2131165342;
        public static int ic_cave = 2131165352;
        public static int ic_cavern = 2131165353;
        public static int ic_draw = 2131165356;
        public static int ic_draw_active = 2131165357;
        public static int ic_exploration = 2131165358;
        public static int ic_hypolagus = 2131165359;
        public static int ic_launcher_background = 2131165361;
        public static int ic_launcher_foreground = 2131165362;
        public static int ic_launcher_large = 2131165363;
        public static int ic_layers = 2131165364;
        public static int ic_location_green_bordered = 2131165365;
        public static int ic_location_white_bordered = 2131165366;
        public static int ic_menu_search = 2131165374;
        public static int ic_menu_search_black = 2131165375;
        public static int ic_photo = 2131165380;
        public static int ic_photo_black_red = 2131165381;
        public static int ic_rock = 2131165382;
        public static int ic_search_result = 2131165384;
        public static int ic_shelter = 2131165385;
        public static int ic_track = 2131165386;
        public static int location_button_background = 2131165388;
        public static int search_button_background = 2131165474;
        public static int search_button_foreground = 2131165475;
        public static int search_input_background = 2131165476;
        public static int skala_icon = 2131165479;
        public static int zoom_button_background = 2131165484;
        public static int zoom_controls_background = 2131165485;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_about = 2131230772;
        public static int action_download_offline_data = 2131230783;
        public static int action_draw_toggle = 2131230784;
        public static int action_drawing_options = 2131230785;
        public static int action_import_gpx = 2131230787;
        public static int action_photo_waypoints_management = 2131230793;
        public static int action_search = 2131230794;
        public static int action_toggle_direction_line = 2131230796;
        public static int action_track_recording = 2131230797;
        public static int action_tracks_management = 2131230798;
        public static int action_waypoint = 2131230799;
        public static int action_waypoint_photo = 2131230800;
        public static int action_waypoints_management = 2131230801;
        public static int appUpdateStatusText = 2131230816;
        public static int basemapGroup = 2131230827;
        public static int btnAppUpdateInfo = 2131230838;
        public static int btnCancel = 2131230839;
        public static int btnCaveFilesInfo = 2131230840;
        public static int btnCheckAppUpdate = 2131230841;
        public static int btnConfirm = 2131230842;
        public static int btnDeleteAllData = 2131230843;
        public static int btnDeleteGmina = 2131230844;
        public static int btnDownloadCaveFiles = 2131230845;
        public static int btnDownloadGmina = 2131230846;
        public static int btnGeojsonInfo = 2131230847;
        public static int btnManageTiles = 2131230848;
        public static int btnTilesInfo = 2131230849;
        public static int btnUpdateGeojson = 2131230850;
        public static int btnUpdateGmina = 2131230851;
        public static int cancelSearchButton = 2131230860;
        public static int caveFilesStatusText = 2131230863;
        public static int centerCrosshair = 2131230866;
        public static int changePinError = 2131230873;
        public static int checkEksploracje = 2131230874;
        public static int checkGminy = 2131230875;
        public static int checkJaskinie = 2131230876;
        public static int checkJaskinieEU = 2131230877;
        public static int checkKawerny = 2131230878;
        public static int checkNadlesnictwa = 2131230879;
        public static int checkSchroniska = 2131230880;
        public static int checkSkaly = 2131230881;
        public static int clearSearchButton = 2131230886;
        public static int colorBlack = 2131230893;
        public static int colorBlue = 2131230894;
        public static int colorGreen = 2131230895;
        public static int colorGroup = 2131230896;
        public static int colorRed = 2131230897;
        public static int colorYellow = 2131230898;
        public static int confirmPinInput = 2131230900;
        public static int confirmSearchButton = 2131230901;
        public static int coordinatesText = 2131230909;
        public static int copyrightText = 2131230911;
        public static int detailsButton = 2131231340;
        public static int dialogTitle = 2131230932;
        public static int distanceText = 2131230941;
        public static int editWaypointDescription = 2131230956;
        public static int editWaypointName = 2131230957;
        public static int footer = 2131230983;
        public static int geojsonStatusText = 2131230988;
        public static int gminaCaveCountText = 2131230991;
        public static int gminaLastUpdateText = 2131230992;
        public static int gminaNumberText = 2131230993;
        public static int gminaRecyclerView = 2131230994;
        public static int gminaSizeText = 2131230995;
        public static int infoWindowSnippet = 2131231341;
        public static int infoWindowTitle = 2131231342;
        public static int layersButton = 2131231029;
        public static int locationButton = 2131231040;
        public static int logoButton = 2131231041;
        public static int mapContainer = 2131231043;
        public static int mapView = 2131231044;
        public static int menu_change_pin = 2131231070;
        public static int menu_login = 2131231071;
        public static int menu_logout = 2131231072;
        public static int menu_offline_data = 2131231073;
        public static int newPinInput = 2131231118;
        public static int oldPinInput = 2131231128;
        public static int pinError = 2131231160;
        public static int pinInput = 2131231161;
        public static int pinTitle = 2131231162;
        public static int previewLine = 2131231167;
        public static int progressBar = 2131231168;
        public static int progressText = 2131231169;
        public static int radioCarto = 2131231173;
        public static int radioMapaJury = 2131231174;
        public static int radioNMT = 2131231175;
        public static int radioOSM = 2131231176;
        public static int radioOrthophoto = 2131231177;
        public static int searchContainer = 2131231198;
        public static int searchInput = 2131231199;
        public static int searchResults = 2131231200;
        public static int searchResultsContainer = 2131231201;
        public static int statusText = 2131231248;
        public static int textCoordinates = 2131231270;
        public static int tileDownloadInfoText = 2131231285;
        public static int tileDownloadProgressBar = 2131231286;
        public static int tileDownloadProgressText = 2131231287;
        public static int tileDownloadStatusText = 2131231288;
        public static int tilesStatusText = 2131231289;
        public static int toolbar = 2131231295;
        public static int totalStorageText = 2131231298;
        public static int updateFileText = 2131231315;
        public static int updateProgressBar = 2131231316;
        public static int updateProgressText = 2131231317;
        public static int updateStatusText = 2131231318;
        public static int webView = 2131231330;
        public static int widthSeekBar = 2131231333;
        public static int widthValue = 2131231334;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_webview = 2131427357;
        public static int custom_info_window = 2131427390;
        public static int dialog_change_pin = 2131427375;
        public static int dialog_download_progress = 2131427376;
        public static int dialog_drawing_settings = 2131427377;
        public static int dialog_geojson_update = 2131427378;
        public static int dialog_gmina_selection = 2131427379;
        public static int dialog_layers = 2131427380;
        public static int dialog_offline_data_menu = 2131427381;
        public static int dialog_pin_login = 2131427382;
        public static int dialog_tile_download = 2131427383;
        public static int dialog_waypoint_details = 2131427384;
        public static int item_gmina = 2131427387;

        private layout() {
        }
    }

    public static final class menu {
        public static int main_menu = 2131558400;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }

    public static final class plurals {
        public static int caves_count = 2131689472;

        private plurals() {
        }
    }

    public static final class string {
        public static int NMT = 2131755008;
        public static int add = 2131755038;
        public static int add_another_photo = 2131755039;
        public static int add_photo_waypoint = 2131755040;
        public static int add_waypoint = 2131755041;
        public static int address_item_format = 2131755042;
        public static int all_data_deleted = 2131755043;
        public static int all_photo_waypoints_deleted = 2131755044;
        public static int all_tracks_deleted = 2131755045;
        public static int all_waypoints_deleted = 2131755046;
        public static int app_copyright = 2131755048;
        public static int app_logo = 2131755049;
        public static int app_name = 2131755050;
        public static int app_status_with_last_check = 2131755051;
        public static int app_up_to_date = 2131755052;
        public static int app_update_info_title = 2131755053;
        public static int app_update_section = 2131755054;
        public static int apply = 2131755056;
        public static int available_files_and_links = 2131755057;
        public static int base_layers = 2131755059;
        public static int cancel = 2131755085;
        public static int cannot_open_file = 2131755086;
        public static int cave_files_section = 2131755087;
        public static int cave_files_status_full = 2131755088;
        public static int cave_files_status_none = 2131755089;
        public static int cave_files_status_partial = 2131755090;
        public static int center_crosshair_description = 2131755091;
        public static int change_pin = 2131755092;
        public static int change_pin_title = 2131755093;
        public static int check_for_updates = 2131755097;
        public static int checking_for_updates = 2131755098;
        public static int clear = 2131755099;
        public static int clear_all_photo_waypoints = 2131755100;
        public static int clear_all_tracks = 2131755101;
        public static int clear_all_tracks_button = 2131755102;
        public static int clear_all_waypoints = 2131755103;
        public static int clear_search_button = 2131755104;
        public static int close = 2131755106;
        public static int confirm = 2131755126;
        public static int confirm_clear_all_photo_waypoints = 2131755127;
        public static int confirm_delete_all_tracks_count = 2131755128;
        public static int confirm_delete_all_waypoints_count = 2131755129;
        public static int confirm_delete_photo_waypoint_message = 2131755130;
        public static int confirm_delete_photo_waypoint_title = 2131755131;
        public static int confirm_delete_track_format = 2131755132;
        public static int confirm_delete_waypoint_format = 2131755133;
        public static int confirm_pin_hint = 2131755134;
        public static int confirm_pin_label = 2131755135;
        public static int coordinates_format = 2131755136;
        public static int current_version = 2131755137;
        public static int current_zoom_level = 2131755138;
        public static int default_coordinates = 2131755140;
        public static int delete = 2131755141;
        public static int delete_all_data_message = 2131755142;
        public static int delete_all_data_title = 2131755143;
        public static int delete_all_failed = 2131755144;
        public static int delete_all_offline_data = 2131755145;
        public static int delete_all_photo_waypoints = 2131755146;
        public static int delete_complete = 2131755147;
        public static int delete_error = 2131755148;
        public static int delete_geojson_confirm = 2131755149;
        public static int delete_geojson_data = 2131755150;
        public static int delete_gmina = 2131755151;
        public static int delete_gmina_confirm_message = 2131755152;
        public static int delete_gmina_confirm_title = 2131755153;
        public static int delete_imported_data = 2131755154;
        public static int description = 2131755155;
        public static int details = 2131755156;
        public static int directions_line = 2131755157;
        public static int distance_approximate_format = 2131755158;
        public static int distance_details_format = 2131755159;
        public static int distance_details_title = 2131755160;
        public static int distance_error = 2131755161;
        public static int distance_format = 2131755162;
        public static int download = 2131755163;
        public static int download_all_tiles_message = 2131755164;
        public static int download_cancelled = 2131755165;
        public static int download_complete = 2131755166;
        public static int download_error = 2131755167;
        public static int download_files = 2131755168;
        public static int download_gmina = 2131755169;
        public static int download_gmina_confirm_message = 2131755170;
        public static int download_gmina_confirm_title = 2131755171;
        public static int download_tiles_all = 2131755172;
        public static int download_tiles_visible = 2131755173;
        public static int download_update = 2131755174;
        public static int download_update_title = 2131755175;
        public static int download_visible_area_message = 2131755176;
        public static int downloading_file = 2131755177;
        public static int downloading_gmina = 2131755178;
        public static int downloading_gmina_data = 2131755179;
        public static int downloading_tiles = 2131755180;
        public static int downloading_update = 2131755181;
        public static int downloading_update_progress = 2131755182;
        public static int drawing_mode_off = 2131755183;
        public static int drawing_mode_on = 2131755184;
        public static int drawing_points_format = 2131755185;
        public static int drawing_width_format = 2131755186;
        public static int drawings_exported_count = 2131755187;
        public static int drawings_save_info_content = 2131755188;
        public static int drawings_save_info_title = 2131755189;
        public static int edit_photo_waypoint_details = 2131755190;
        public static int edit_waypoint_details = 2131755191;
        public static int enter_pin = 2131755192;
        public static int erase_mode_off = 2131755193;
        public static int erase_mode_on = 2131755194;
        public static int error_generating_gpx = 2131755196;
        public static int error_loading_photo_waypoints = 2131755198;
        public static int error_opening_device_gallery = 2131755199;
        public static int error_saving_photo_waypoints = 2131755200;
        public static int error_sharing_photos = 2131755201;
        public static int error_viewing_photo = 2131755202;
        public static int export_all_photos = 2131755203;
        public static int export_all_photos_title = 2131755204;
        public static int export_all_tracks = 2131755205;
        public static int export_photos_as_zip = 2131755206;
        public static int export_photos_to_gallery = 2131755207;
        public static int export_waypoints_gpx = 2131755208;
        public static int exporting_photos = 2131755209;
        public static int exporting_progress = 2131755210;
        public static int file_size_format = 2131755215;
        public static int geojson_delete_failed = 2131755228;
        public static int geojson_deleted = 2131755229;
        public static int geojson_info = 2131755230;
        public static int geojson_stats = 2131755231;
        public static int geojson_status = 2131755232;
        public static int gmina_cave_format = 2131755233;
        public static int gmina_delete_error = 2131755234;
        public static int gmina_delete_success = 2131755235;
        public static int gmina_download_error = 2131755236;
        public static int gmina_download_failed = 2131755237;
        public static int gmina_download_success = 2131755238;
        public static int gmina_update_error = 2131755239;
        public static int gmina_update_success = 2131755240;
        public static int gps_not_available = 2131755241;
        public static int gps_unavailable = 2131755242;
        public static int gpx_import_error = 2131755243;
        public static int gpx_imported = 2131755244;
        public static int gpx_routes = 2131755245;
        public static int gpx_tracks = 2131755246;
        public static int gpx_waypoints = 2131755247;
        public static int hide_all = 2131755248;
        public static int import_gps_tracks = 2131755252;
        public static int imported_data_deleted = 2131755253;
        public static int install_update = 2131755254;
        public static int invalid_pin = 2131755255;
        public static int keep_screen_on_disabled = 2131755257;
        public static int keep_screen_on_error = 2131755258;
        public static int last_check = 2131755259;
        public static int last_line_deleted = 2131755260;
        public static int last_update = 2131755261;
        public static int layer_caverns = 2131755262;
        public static int layer_caves = 2131755263;
        public static int layer_control_title = 2131755264;
        public static int layer_explorations = 2131755265;
        public static int layer_rocks = 2131755266;
        public static int layer_shelters = 2131755267;
        public static int loaded_photo_waypoints = 2131755268;
        public static int location_following_disabled = 2131755269;
        public static int location_tracking_enabled = 2131755270;
        public static int login = 2131755271;
        public static int login_required = 2131755272;
        public static int login_required_message = 2131755273;
        public static int login_success = 2131755274;
        public static int logout = 2131755275;
        public static int logout_success = 2131755276;
        public static int manage_tiles = 2131755293;
        public static int map_carto = 2131755294;
        public static int map_data_load_error = 2131755295;
        public static int map_data_section = 2131755296;
        public static int map_fitted_to_tracks_count = 2131755297;
        public static int map_mapajury = 2131755298;
        public static int map_osm = 2131755300;
        public static int map_restored = 2131755301;
        public static int map_tiles_section = 2131755302;
        public static int mark_on_map = 2131755307;
        public static int menu_add_point = 2131755330;
        public static int menu_add_point_with_photo = 2131755331;
        public static int menu_drawing = 2131755332;
        public static int menu_import_gpx = 2131755333;
        public static int menu_layers = 2131755334;
        public static int menu_location = 2131755335;
        public static int menu_photo_waypoints_management = 2131755336;
        public static int menu_record_track = 2131755337;
        public static int menu_search = 2131755338;
        public static int menu_stop_recording = 2131755339;
        public static int menu_waypoints_management = 2131755340;
        public static int never = 2131755404;
        public static int new_pin_hint = 2131755405;
        public static int new_pin_label = 2131755406;
        public static int no_browser_found = 2131755407;
        public static int no_drawings_to_delete = 2131755408;
        public static int no_drawings_to_zoom = 2131755409;
        public static int no_file_picker = 2131755410;
        public static int no_internet_connection = 2131755411;
        public static int no_internet_update = 2131755412;
        public static int no_objects_found = 2131755413;
        public static int no_photo_viewer = 2131755414;
        public static int no_photo_waypoints_to_display = 2131755415;
        public static int no_photo_waypoints_to_export = 2131755416;
        public static int no_photos_to_export = 2131755417;
        public static int no_photos_to_save = 2131755418;
        public static int no_tiles_cached = 2131755419;
        public static int no_tracks_to_delete = 2131755420;
        public static int no_valid_photos = 2131755421;
        public static int object_layers = 2131755422;
        public static int offline_data_downloaded = 2131755424;
        public static int offline_data_menu = 2131755425;
        public static int offline_data_partial = 2131755426;
        public static int offline_data_title = 2131755427;
        public static int ok = 2131755428;
        public static int old_pin_hint = 2131755429;
        public static int old_pin_label = 2131755430;
        public static int open_in_device_gallery = 2131755431;
        public static int options_drawing = 2131755432;
        public static int photo_capture_failed = 2131755438;
        public static int photo_not_found = 2131755439;
        public static int photo_waypoint_deleted = 2131755440;
        public static int photo_waypoint_details_title = 2131755441;
        public static int photo_waypoint_full_info = 2131755442;
        public static int photo_waypoint_info = 2131755443;
        public static int photo_waypoint_options_delete = 2131755444;
        public static int photo_waypoint_options_export_gpx = 2131755445;
        public static int photo_waypoint_options_share_coordinates = 2131755446;
        public static int photo_waypoint_options_view_photo = 2131755447;
        public static int photo_waypoint_visibility_info = 2131755448;
        public static int photo_waypoints_management_title_with_count = 2131755449;
        public static int photos = 2131755450;
        public static int photos_export_error = 2131755451;
        public static int photos_export_failed = 2131755452;
        public static int photos_exported_to_gallery_success = 2131755453;
        public static int pin_change_failed = 2131755454;
        public static int pin_changed_success = 2131755455;
        public static int pin_hint = 2131755456;
        public static int pin_mismatch = 2131755457;
        public static int pin_too_short = 2131755458;
        public static int point_deleted = 2131755459;
        public static int preparing_download = 2131755460;
        public static int preparing_export = 2131755461;
        public static int progress_percent = 2131755462;
        public static int progress_percentage = 2131755463;
        public static int save_changes = 2131755467;
        public static int save_waypoint = 2131755468;
        public static int search_address_hint = 2131755469;
        public static int search_button_description = 2131755470;
        public static int search_coordinates_hint = 2131755471;
        public static int search_hint_main = 2131755472;
        public static int search_places_hint = 2131755474;
        public static int search_results_header = 2131755475;
        public static int select_gmina = 2131755479;
        public static int select_gmina_download = 2131755480;
        public static int select_gmina_update = 2131755481;
        public static int select_gpx_file = 2131755482;
        public static int share_all_photos = 2131755487;
        public static int share_all_photos_chooser = 2131755488;
        public static int share_all_photos_text = 2131755489;
        public static int show_all = 2131755490;
        public static int show_all_waypoints = 2131755491;
        public static int skip_update = 2131755494;
        public static int start = 2131755496;
        public static int start_track_recording = 2131755497;
        public static int tiles_all_poland = 2131755500;
        public static int tiles_download_complete = 2131755501;
        public static int tiles_download_failed = 2131755502;
        public static int tiles_download_success = 2131755503;
        public static int tiles_download_title = 2131755504;
        public static int tiles_downloaded = 2131755505;
        public static int tiles_info_title = 2131755506;
        public static int tiles_not_available = 2131755507;
        public static int tiles_status = 2131755508;
        public static int tiles_visible_area_only = 2131755509;
        public static int total_storage = 2131755511;
        public static int total_storage_text_with_tiles = 2131755512;
        public static int track_completed = 2131755513;
        public static int track_default_name = 2131755514;
        public static int track_delete = 2131755515;
        public static int track_deleted = 2131755516;
        public static int track_empty = 2131755517;
        public static int track_info_format = 2131755518;
        public static int track_name_hint = 2131755519;
        public static int track_points_distance = 2131755520;
        public static int track_recording_paused = 2131755521;
        public static int track_recording_resumed = 2131755522;
        public static int track_recording_started = 2131755523;
        public static int track_save_gpx = 2131755524;
        public static int track_saved = 2131755525;
        public static int track_show_stats = 2131755526;
        public static int track_stats_avg_speed = 2131755527;
        public static int track_stats_distance = 2131755528;
        public static int track_stats_end = 2131755529;
        public static int track_stats_name = 2131755530;
        public static int track_stats_points = 2131755531;
        public static int track_stats_start = 2131755532;
        public static int track_stats_time = 2131755533;
        public static int track_stats_title = 2131755534;
        public static int tracks_management_title = 2131755535;
        public static int tracks_management_title_with_count = 2131755536;
        public static int unknown_error = 2131755538;
        public static int update = 2131755539;
        public static int update_available_message = 2131755540;
        public static int update_available_title = 2131755541;
        public static int update_check_failed = 2131755542;
        public static int update_complete = 2131755543;
        public static int update_data = 2131755544;
        public static int update_download_complete = 2131755545;
        public static int update_download_failed = 2131755546;
        public static int update_downloaded = 2131755547;
        public static int update_error = 2131755548;
        public static int update_failed = 2131755549;
        public static int update_geojson_message = 2131755550;
        public static int update_geojson_title = 2131755551;
        public static int update_gmina = 2131755552;
        public static int update_gmina_confirm_message = 2131755553;
        public static int update_gmina_confirm_title = 2131755554;
        public static int update_in_progress = 2131755555;
        public static int update_now = 2131755556;
        public static int update_partial_success = 2131755557;
        public static int update_recommended = 2131755558;
        public static int update_recommended_message = 2131755559;
        public static int update_success = 2131755560;
        public static int updating_file = 2131755561;
        public static int updating_gmina = 2131755562;
        public static int updating_gmina_data = 2131755563;
        public static int version_code = 2131755564;
        public static int warning_label = 2131755565;
        public static int waypoint_coordinates_info = 2131755566;
        public static int waypoint_coordinates_simple = 2131755567;
        public static int waypoint_created = 2131755568;
        public static int waypoint_created_with_description = 2131755569;
        public static int waypoint_description_hint = 2131755570;
        public static int waypoint_description_info = 2131755571;
        public static int waypoint_description_label = 2131755572;
        public static int waypoint_details_updated = 2131755573;
        public static int waypoint_name_hint = 2131755574;
        public static int waypoint_name_label = 2131755575;
        public static int waypoint_visibility_info = 2131755576;
        public static int zip_export_not_implemented = 2131755577;
        public static int zoom_level_format = 2131755578;

        private string() {
        }
    }

    public static final class style {
        public static int CustomActionBar = 2131820834;
        public static int CustomActionBarTitle = 2131820835;
        public static int CustomActionButtonStyle = 2131820836;
        public static int CustomOverflowButtonStyle = 2131820837;
        public static int Theme_MapaJury = 2131821099;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int file_paths = 2131951618;

        private xml() {
        }
    }

    private R() {
    }
}
