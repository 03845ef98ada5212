/*
 * Maps each resource the app ships to the integer ID that the Android resource system uses to find
 * it, with one nested holder class per resource type, so code can write AppResources.raw.keep
 * instead of looking a name up as a string. Nothing here loads a resource. Each field is only a
 * key, and it must go to the lookup method of the matching type, such as getColor, getDrawable,
 * openRawResource, getString, getInteger or setTheme. In every group the values rise in the order
 * the fields are declared, and that order sorts the names as text rather than by any number inside
 * them. The fields are static but not final, so each read returns whatever the field holds at that
 * moment.
 */
package gh.traffialert.app;

/** Resource IDs for the app's colors, drawables, mipmaps, raw sounds and fonts, strings and styles. */
public final class AppResources {
  /**
   * The constructor is private, so the outer holder can't be instantiated, and every member is
   * static, so there is no per-instance state.
   */
  private AppResources() {}

  /**
   * Holds IDs of color resources. Pass one to Context.getColor or Resources.getColor to get the
   * packed ARGB value, because the field holds only the key and its number says nothing about the
   * color itself.
   */
  public static final class color {
    private color() {}
    /**
     * Like every field in this file, this one is not final, so the compiler does not inline it and
     * it can't be used as a switch case label, which needs a constant expression. Compare such IDs
     * with if/else or use them as map keys instead.
     */
    public static int colorPrimary = 2131099697;
    public static int iconBackground = 2131099764;
    public static int notification_icon_color = 2131100597;
    public static int splashscreen_background = 2131100613;
  }

  /**
   * Holds IDs of drawable resources, resolved through Context.getDrawable or
   * Resources.getDrawable. Several names carry long prefixes, and they must be used exactly as
   * written, because the field name is the only handle this class offers.
   */
  public static final class drawable {
    private drawable() {}
    /**
     * The five image drawables at the top form a consecutive run from 2131230846 to 2131230850,
     * one apart and in name order.
     */
    public static int assets_images_bubblelogo = 2131230846;
    public static int assets_images_pinarc = 2131230847;
    public static int assets_images_pinmark = 2131230848;
    public static int assets_images_propin = 2131230849;
    public static int assets_images_serwaaavatar = 2131230850;
    /**
     * A field with the same name, ic_launcher_background, also sits in mipmap with the different
     * value 2131689473. The enclosing nested class decides which one is meant, so qualify the name
     * fully wherever both classes are in scope.
     */
    public static int ic_launcher_background = 2131230988;
    public static int location_foreground_service_icon = 2131231001;
    /**
     * This field and the fourteen below it take fifteen consecutive IDs, from 2131231157 to
     * 2131231171. They follow the text order of the names, which is why the longer reactnavigation
     * entries fall between pkg and sitemap.
     */
    public static int node_modules_exporouter_assets_arrow_down = 2131231157;
    public static int node_modules_exporouter_assets_arrow_right = 2131231158;
    public static int node_modules_exporouter_assets_checkmark = 2131231159;
    public static int node_modules_exporouter_assets_error = 2131231160;
    public static int node_modules_exporouter_assets_file = 2131231161;
    public static int node_modules_exporouter_assets_forward = 2131231162;
    public static int node_modules_exporouter_assets_pkg = 2131231163;
    public static int node_modules_exporouter_assets_reactnavigation_elements_backicon = 2131231164;
    public static int node_modules_exporouter_assets_reactnavigation_elements_backiconmask = 2131231165;
    public static int node_modules_exporouter_assets_reactnavigation_elements_clearicon = 2131231166;
    public static int node_modules_exporouter_assets_reactnavigation_elements_closeicon = 2131231167;
    public static int node_modules_exporouter_assets_reactnavigation_elements_searchicon = 2131231168;
    public static int node_modules_exporouter_assets_sitemap = 2131231169;
    public static int node_modules_exporouter_assets_unmatched = 2131231170;
    public static int node_modules_maplibre_maplibrereactnative_lib_module_assets_heading = 2131231171;
    /**
     * This is separate from color.notification_icon_color (2131100597). One names an image and the
     * other a color, and each must go to its own lookup method, since passing a drawable ID to
     * getColor, or the reverse, doesn't find a resource of that type.
     */
    public static int notification_icon = 2131231179;
    public static int rn_edit_text_material = 2131231190;
    public static int splashscreen_logo = 2131231192;
  }

  /**
   * Holds the ID of an integer resource, not the integer value itself.
   */
  public static final class integer {
    private integer() {}
    /**
     * 2131427402 is only the resource ID. The port number stored under it comes from
     * Resources.getInteger(AppResources.integer.react_native_dev_server_port). The raw field is
     * far outside the 0 to 65535 port range, so it can't stand in for the port.
     */
    public static int react_native_dev_server_port = 2131427402;
  }

  /**
   * Holds the launcher icon IDs, which run consecutively from 2131689472 to 2131689476 in name
   * order, so ic_launcher comes first and ic_launcher_round last. Mipmap IDs are resolved through
   * the same getDrawable methods as drawables.
   */
  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher = 2131689472;
    public static int ic_launcher_background = 2131689473;
    public static int ic_launcher_foreground = 2131689474;
    public static int ic_launcher_monochrome = 2131689475;
    public static int ic_launcher_round = 2131689476;
  }

  /**
   * Holds IDs of raw resources, which can be opened as an InputStream with
   * Resources.openRawResource. The group covers the sound effects, the voice clips, the keep entry
   * and the font files. Every value from 2131820544 to 2131820955 is taken, one per field in name
   * order, so adding or renaming an entry shifts the numbers of all entries that sort after it.
   */
  public static final class raw {
    private raw() {}
    /**
     * Five effect clips take 2131820544 to 2131820548. The three prothanks entries share a prefix
     * and differ only in their last word, so choose them by full name.
     */
    public static int assets_sounds_alert = 2131820544;
    public static int assets_sounds_overspeed = 2131820545;
    public static int assets_sounds_prothanks_mix = 2131820546;
    public static int assets_sounds_prothanks_sfx = 2131820547;
    public static int assets_sounds_prothanks_voice = 2131820548;
    /**
     * The voice clips start here and continue up to welcome_back at 2131820955. Because the names
     * sort as text, clips that belong together are not always next to each other by meaning; for
     * example, distance_50 comes after distance_450 rather than first.
     */
    public static int assets_voice_serwaa_accident_ahead = 2131820549;
    public static int assets_voice_serwaa_alerts_on = 2131820550;
    public static int assets_voice_serwaa_alerts_paused = 2131820551;
    public static int assets_voice_serwaa_app_on = 2131820552;
    public static int assets_voice_serwaa_camera_ahead = 2131820553;
    /**
     * Sixteen distance clips cover 50 to 800 in steps of 50. Their IDs follow text order, so
     * distance_100 is 2131820554, distance_50 is 2131820562 and distance_500 is 2131820563. A
     * distance in that range that is not a multiple of 50, such as 275, has no field here.
     */
    public static int assets_voice_serwaa_distance_100 = 2131820554;
    public static int assets_voice_serwaa_distance_150 = 2131820555;
    public static int assets_voice_serwaa_distance_200 = 2131820556;
    public static int assets_voice_serwaa_distance_250 = 2131820557;
    public static int assets_voice_serwaa_distance_300 = 2131820558;
    public static int assets_voice_serwaa_distance_350 = 2131820559;
    public static int assets_voice_serwaa_distance_400 = 2131820560;
    public static int assets_voice_serwaa_distance_450 = 2131820561;
    public static int assets_voice_serwaa_distance_50 = 2131820562;
    public static int assets_voice_serwaa_distance_500 = 2131820563;
    public static int assets_voice_serwaa_distance_550 = 2131820564;
    public static int assets_voice_serwaa_distance_600 = 2131820565;
    public static int assets_voice_serwaa_distance_650 = 2131820566;
    public static int assets_voice_serwaa_distance_700 = 2131820567;
    public static int assets_voice_serwaa_distance_750 = 2131820568;
    public static int assets_voice_serwaa_distance_800 = 2131820569;
    public static int assets_voice_serwaa_empty_road = 2131820570;
    public static int assets_voice_serwaa_entering_camera_monitoring_area = 2131820571;
    public static int assets_voice_serwaa_eyes_on_road = 2131820572;
    /**
     * Only four fuel distances exist: 5, 10, 15 and 20 km. Text order puts 5km last, at
     * 2131820576, after 20km at 2131820575.
     */
    public static int assets_voice_serwaa_fuel_ahead_10km = 2131820573;
    public static int assets_voice_serwaa_fuel_ahead_15km = 2131820574;
    public static int assets_voice_serwaa_fuel_ahead_20km = 2131820575;
    public static int assets_voice_serwaa_fuel_ahead_5km = 2131820576;
    public static int assets_voice_serwaa_gps_lost = 2131820577;
    public static int assets_voice_serwaa_gps_restored = 2131820578;
    /**
     * Each in_ distance set holds the same fifteen maneuvers: keep left and right, rb_1 to rb_5,
     * rb_enter, sharp, slight and plain turns each way, and uturn. Sets exist only for 200, 300,
     * 400, 500, 800 and 1000. The 1000 set comes first because '1' sorts before '2'.
     */
    public static int assets_voice_serwaa_in_1000_keep_left = 2131820579;
    public static int assets_voice_serwaa_in_1000_keep_right = 2131820580;
    /**
     * The rb_ numbers stop at 5 in every set, so a count above 5 has no clip. rb_enter is a
     * separate entry that sorts after the digit entries.
     */
    public static int assets_voice_serwaa_in_1000_rb_1 = 2131820581;
    public static int assets_voice_serwaa_in_1000_rb_2 = 2131820582;
    public static int assets_voice_serwaa_in_1000_rb_3 = 2131820583;
    public static int assets_voice_serwaa_in_1000_rb_4 = 2131820584;
    public static int assets_voice_serwaa_in_1000_rb_5 = 2131820585;
    public static int assets_voice_serwaa_in_1000_rb_enter = 2131820586;
    public static int assets_voice_serwaa_in_1000_sharp_left = 2131820587;
    public static int assets_voice_serwaa_in_1000_sharp_right = 2131820588;
    public static int assets_voice_serwaa_in_1000_slight_left = 2131820589;
    public static int assets_voice_serwaa_in_1000_slight_right = 2131820590;
    public static int assets_voice_serwaa_in_1000_turn_left = 2131820591;
    public static int assets_voice_serwaa_in_1000_turn_right = 2131820592;
    public static int assets_voice_serwaa_in_1000_uturn = 2131820593;
    /**
     * Each set spans exactly fifteen consecutive IDs, so the same maneuver sits fifteen apart in
     * neighbouring sets. For example, in_1000_keep_left is 2131820579, in_200_keep_left is
     * 2131820594 and in_300_keep_left is 2131820609. That spacing holds only while every set keeps
     * the same fifteen names.
     */
    public static int assets_voice_serwaa_in_200_keep_left = 2131820594;
    public static int assets_voice_serwaa_in_200_keep_right = 2131820595;
    public static int assets_voice_serwaa_in_200_rb_1 = 2131820596;
    public static int assets_voice_serwaa_in_200_rb_2 = 2131820597;
    public static int assets_voice_serwaa_in_200_rb_3 = 2131820598;
    public static int assets_voice_serwaa_in_200_rb_4 = 2131820599;
    public static int assets_voice_serwaa_in_200_rb_5 = 2131820600;
    public static int assets_voice_serwaa_in_200_rb_enter = 2131820601;
    public static int assets_voice_serwaa_in_200_sharp_left = 2131820602;
    public static int assets_voice_serwaa_in_200_sharp_right = 2131820603;
    public static int assets_voice_serwaa_in_200_slight_left = 2131820604;
    public static int assets_voice_serwaa_in_200_slight_right = 2131820605;
    public static int assets_voice_serwaa_in_200_turn_left = 2131820606;
    public static int assets_voice_serwaa_in_200_turn_right = 2131820607;
    public static int assets_voice_serwaa_in_200_uturn = 2131820608;
    public static int assets_voice_serwaa_in_300_keep_left = 2131820609;
    public static int assets_voice_serwaa_in_300_keep_right = 2131820610;
    public static int assets_voice_serwaa_in_300_rb_1 = 2131820611;
    public static int assets_voice_serwaa_in_300_rb_2 = 2131820612;
    public static int assets_voice_serwaa_in_300_rb_3 = 2131820613;
    public static int assets_voice_serwaa_in_300_rb_4 = 2131820614;
    public static int assets_voice_serwaa_in_300_rb_5 = 2131820615;
    public static int assets_voice_serwaa_in_300_rb_enter = 2131820616;
    public static int assets_voice_serwaa_in_300_sharp_left = 2131820617;
    public static int assets_voice_serwaa_in_300_sharp_right = 2131820618;
    public static int assets_voice_serwaa_in_300_slight_left = 2131820619;
    public static int assets_voice_serwaa_in_300_slight_right = 2131820620;
    public static int assets_voice_serwaa_in_300_turn_left = 2131820621;
    public static int assets_voice_serwaa_in_300_turn_right = 2131820622;
    public static int assets_voice_serwaa_in_300_uturn = 2131820623;
    public static int assets_voice_serwaa_in_400_keep_left = 2131820624;
    public static int assets_voice_serwaa_in_400_keep_right = 2131820625;
    public static int assets_voice_serwaa_in_400_rb_1 = 2131820626;
    public static int assets_voice_serwaa_in_400_rb_2 = 2131820627;
    public static int assets_voice_serwaa_in_400_rb_3 = 2131820628;
    public static int assets_voice_serwaa_in_400_rb_4 = 2131820629;
    public static int assets_voice_serwaa_in_400_rb_5 = 2131820630;
    public static int assets_voice_serwaa_in_400_rb_enter = 2131820631;
    public static int assets_voice_serwaa_in_400_sharp_left = 2131820632;
    public static int assets_voice_serwaa_in_400_sharp_right = 2131820633;
    public static int assets_voice_serwaa_in_400_slight_left = 2131820634;
    public static int assets_voice_serwaa_in_400_slight_right = 2131820635;
    public static int assets_voice_serwaa_in_400_turn_left = 2131820636;
    public static int assets_voice_serwaa_in_400_turn_right = 2131820637;
    public static int assets_voice_serwaa_in_400_uturn = 2131820638;
    public static int assets_voice_serwaa_in_500_keep_left = 2131820639;
    public static int assets_voice_serwaa_in_500_keep_right = 2131820640;
    public static int assets_voice_serwaa_in_500_rb_1 = 2131820641;
    public static int assets_voice_serwaa_in_500_rb_2 = 2131820642;
    public static int assets_voice_serwaa_in_500_rb_3 = 2131820643;
    public static int assets_voice_serwaa_in_500_rb_4 = 2131820644;
    public static int assets_voice_serwaa_in_500_rb_5 = 2131820645;
    public static int assets_voice_serwaa_in_500_rb_enter = 2131820646;
    public static int assets_voice_serwaa_in_500_sharp_left = 2131820647;
    public static int assets_voice_serwaa_in_500_sharp_right = 2131820648;
    public static int assets_voice_serwaa_in_500_slight_left = 2131820649;
    public static int assets_voice_serwaa_in_500_slight_right = 2131820650;
    public static int assets_voice_serwaa_in_500_turn_left = 2131820651;
    public static int assets_voice_serwaa_in_500_turn_right = 2131820652;
    public static int assets_voice_serwaa_in_500_uturn = 2131820653;
    /**
     * The 800 set ends at 2131820668 with uturn. No in_ set exists for 600 or 700, even though
     * distance clips for those values do.
     */
    public static int assets_voice_serwaa_in_800_keep_left = 2131820654;
    public static int assets_voice_serwaa_in_800_keep_right = 2131820655;
    public static int assets_voice_serwaa_in_800_rb_1 = 2131820656;
    public static int assets_voice_serwaa_in_800_rb_2 = 2131820657;
    public static int assets_voice_serwaa_in_800_rb_3 = 2131820658;
    public static int assets_voice_serwaa_in_800_rb_4 = 2131820659;
    public static int assets_voice_serwaa_in_800_rb_5 = 2131820660;
    public static int assets_voice_serwaa_in_800_rb_enter = 2131820661;
    public static int assets_voice_serwaa_in_800_sharp_left = 2131820662;
    public static int assets_voice_serwaa_in_800_sharp_right = 2131820663;
    public static int assets_voice_serwaa_in_800_slight_left = 2131820664;
    public static int assets_voice_serwaa_in_800_slight_right = 2131820665;
    public static int assets_voice_serwaa_in_800_turn_left = 2131820666;
    public static int assets_voice_serwaa_in_800_turn_right = 2131820667;
    public static int assets_voice_serwaa_in_800_uturn = 2131820668;
    public static int assets_voice_serwaa_intro = 2131820669;
    /**
     * Twenty-eight limit clips cover 5 to 140 in steps of 5, from 2131820670 to 2131820697. Text
     * order puts limit_10, then limit_100 through limit_140, then limit_15 ahead of limit_20, and
     * it puts limit_5 after limit_45. Arithmetic on the limit value therefore doesn't land on the
     * right field.
     */
    public static int assets_voice_serwaa_limit_10 = 2131820670;
    public static int assets_voice_serwaa_limit_100 = 2131820671;
    public static int assets_voice_serwaa_limit_105 = 2131820672;
    public static int assets_voice_serwaa_limit_110 = 2131820673;
    public static int assets_voice_serwaa_limit_115 = 2131820674;
    public static int assets_voice_serwaa_limit_120 = 2131820675;
    public static int assets_voice_serwaa_limit_125 = 2131820676;
    public static int assets_voice_serwaa_limit_130 = 2131820677;
    public static int assets_voice_serwaa_limit_135 = 2131820678;
    public static int assets_voice_serwaa_limit_140 = 2131820679;
    public static int assets_voice_serwaa_limit_15 = 2131820680;
    public static int assets_voice_serwaa_limit_20 = 2131820681;
    public static int assets_voice_serwaa_limit_25 = 2131820682;
    public static int assets_voice_serwaa_limit_30 = 2131820683;
    public static int assets_voice_serwaa_limit_35 = 2131820684;
    public static int assets_voice_serwaa_limit_40 = 2131820685;
    public static int assets_voice_serwaa_limit_45 = 2131820686;
    public static int assets_voice_serwaa_limit_5 = 2131820687;
    public static int assets_voice_serwaa_limit_50 = 2131820688;
    public static int assets_voice_serwaa_limit_55 = 2131820689;
    public static int assets_voice_serwaa_limit_60 = 2131820690;
    public static int assets_voice_serwaa_limit_65 = 2131820691;
    public static int assets_voice_serwaa_limit_70 = 2131820692;
    public static int assets_voice_serwaa_limit_75 = 2131820693;
    public static int assets_voice_serwaa_limit_80 = 2131820694;
    public static int assets_voice_serwaa_limit_85 = 2131820695;
    public static int assets_voice_serwaa_limit_90 = 2131820696;
    public static int assets_voice_serwaa_limit_95 = 2131820697;
    /**
     * This is a parallel run of 28 clips with the same values in the same text order, starting 28
     * IDs later. limit_10 is 2131820670 and limit_now_10 is 2131820698, so for every listed value
     * the limit_now field equals its limit field plus 28, for example 2131820687 plus 28 gives
     * 2131820715 for 5.
     */
    public static int assets_voice_serwaa_limit_now_10 = 2131820698;
    public static int assets_voice_serwaa_limit_now_100 = 2131820699;
    public static int assets_voice_serwaa_limit_now_105 = 2131820700;
    public static int assets_voice_serwaa_limit_now_110 = 2131820701;
    public static int assets_voice_serwaa_limit_now_115 = 2131820702;
    public static int assets_voice_serwaa_limit_now_120 = 2131820703;
    public static int assets_voice_serwaa_limit_now_125 = 2131820704;
    public static int assets_voice_serwaa_limit_now_130 = 2131820705;
    public static int assets_voice_serwaa_limit_now_135 = 2131820706;
    public static int assets_voice_serwaa_limit_now_140 = 2131820707;
    public static int assets_voice_serwaa_limit_now_15 = 2131820708;
    public static int assets_voice_serwaa_limit_now_20 = 2131820709;
    public static int assets_voice_serwaa_limit_now_25 = 2131820710;
    public static int assets_voice_serwaa_limit_now_30 = 2131820711;
    public static int assets_voice_serwaa_limit_now_35 = 2131820712;
    public static int assets_voice_serwaa_limit_now_40 = 2131820713;
    public static int assets_voice_serwaa_limit_now_45 = 2131820714;
    public static int assets_voice_serwaa_limit_now_5 = 2131820715;
    public static int assets_voice_serwaa_limit_now_50 = 2131820716;
    public static int assets_voice_serwaa_limit_now_55 = 2131820717;
    public static int assets_voice_serwaa_limit_now_60 = 2131820718;
    public static int assets_voice_serwaa_limit_now_65 = 2131820719;
    public static int assets_voice_serwaa_limit_now_70 = 2131820720;
    public static int assets_voice_serwaa_limit_now_75 = 2131820721;
    public static int assets_voice_serwaa_limit_now_80 = 2131820722;
    public static int assets_voice_serwaa_limit_now_85 = 2131820723;
    public static int assets_voice_serwaa_limit_now_90 = 2131820724;
    public static int assets_voice_serwaa_limit_now_95 = 2131820725;
    public static int assets_voice_serwaa_mobile_ahead = 2131820726;
    /**
     * Nine navigation status clips form a consecutive run from 2131820727 to 2131820735, in text
     * order from almost to starting.
     */
    public static int assets_voice_serwaa_nav_almost = 2131820727;
    public static int assets_voice_serwaa_nav_arrived = 2131820728;
    public static int assets_voice_serwaa_nav_calculating = 2131820729;
    public static int assets_voice_serwaa_nav_cancelled = 2131820730;
    public static int assets_voice_serwaa_nav_destination_set = 2131820731;
    public static int assets_voice_serwaa_nav_on_track = 2131820732;
    public static int assets_voice_serwaa_nav_ready = 2131820733;
    public static int assets_voice_serwaa_nav_rerouting = 2131820734;
    public static int assets_voice_serwaa_nav_starting = 2131820735;
    /**
     * The now_ set has sixteen entries, one more than each in_ set, because only this set has
     * straight, which sorts between slight_right and turn_left. Offsets past that point differ
     * between the sets. now_turn_left is now_keep_left plus 13 (2131820736 to 2131820749), but
     * in_200_turn_left is in_200_keep_left plus 12 (2131820594 to 2131820606).
     */
    public static int assets_voice_serwaa_now_keep_left = 2131820736;
    public static int assets_voice_serwaa_now_keep_right = 2131820737;
    public static int assets_voice_serwaa_now_rb_1 = 2131820738;
    public static int assets_voice_serwaa_now_rb_2 = 2131820739;
    public static int assets_voice_serwaa_now_rb_3 = 2131820740;
    public static int assets_voice_serwaa_now_rb_4 = 2131820741;
    public static int assets_voice_serwaa_now_rb_5 = 2131820742;
    public static int assets_voice_serwaa_now_rb_enter = 2131820743;
    public static int assets_voice_serwaa_now_sharp_left = 2131820744;
    public static int assets_voice_serwaa_now_sharp_right = 2131820745;
    public static int assets_voice_serwaa_now_slight_left = 2131820746;
    public static int assets_voice_serwaa_now_slight_right = 2131820747;
    public static int assets_voice_serwaa_now_straight = 2131820748;
    public static int assets_voice_serwaa_now_turn_left = 2131820749;
    public static int assets_voice_serwaa_now_turn_right = 2131820750;
    public static int assets_voice_serwaa_now_uturn = 2131820751;
    /**
     * 141 number clips cover every integer from 0 to 140, from 2131820752 to 2131820892. Sorting
     * as text breaks numeric order. num_0 is 2131820752, num_1 is 2131820753 and num_10 is
     * 2131820754, while num_2 is 2131820805, so num_0 plus n gives the right field only for n of 0
     * or 1. Map a number to its field by name.
     */
    public static int assets_voice_serwaa_num_0 = 2131820752;
    public static int assets_voice_serwaa_num_1 = 2131820753;
    public static int assets_voice_serwaa_num_10 = 2131820754;
    public static int assets_voice_serwaa_num_100 = 2131820755;
    public static int assets_voice_serwaa_num_101 = 2131820756;
    public static int assets_voice_serwaa_num_102 = 2131820757;
    public static int assets_voice_serwaa_num_103 = 2131820758;
    public static int assets_voice_serwaa_num_104 = 2131820759;
    public static int assets_voice_serwaa_num_105 = 2131820760;
    public static int assets_voice_serwaa_num_106 = 2131820761;
    public static int assets_voice_serwaa_num_107 = 2131820762;
    public static int assets_voice_serwaa_num_108 = 2131820763;
    public static int assets_voice_serwaa_num_109 = 2131820764;
    public static int assets_voice_serwaa_num_11 = 2131820765;
    public static int assets_voice_serwaa_num_110 = 2131820766;
    public static int assets_voice_serwaa_num_111 = 2131820767;
    public static int assets_voice_serwaa_num_112 = 2131820768;
    public static int assets_voice_serwaa_num_113 = 2131820769;
    public static int assets_voice_serwaa_num_114 = 2131820770;
    public static int assets_voice_serwaa_num_115 = 2131820771;
    public static int assets_voice_serwaa_num_116 = 2131820772;
    public static int assets_voice_serwaa_num_117 = 2131820773;
    public static int assets_voice_serwaa_num_118 = 2131820774;
    public static int assets_voice_serwaa_num_119 = 2131820775;
    public static int assets_voice_serwaa_num_12 = 2131820776;
    public static int assets_voice_serwaa_num_120 = 2131820777;
    public static int assets_voice_serwaa_num_121 = 2131820778;
    public static int assets_voice_serwaa_num_122 = 2131820779;
    public static int assets_voice_serwaa_num_123 = 2131820780;
    public static int assets_voice_serwaa_num_124 = 2131820781;
    public static int assets_voice_serwaa_num_125 = 2131820782;
    public static int assets_voice_serwaa_num_126 = 2131820783;
    public static int assets_voice_serwaa_num_127 = 2131820784;
    public static int assets_voice_serwaa_num_128 = 2131820785;
    public static int assets_voice_serwaa_num_129 = 2131820786;
    public static int assets_voice_serwaa_num_13 = 2131820787;
    public static int assets_voice_serwaa_num_130 = 2131820788;
    public static int assets_voice_serwaa_num_131 = 2131820789;
    public static int assets_voice_serwaa_num_132 = 2131820790;
    public static int assets_voice_serwaa_num_133 = 2131820791;
    public static int assets_voice_serwaa_num_134 = 2131820792;
    public static int assets_voice_serwaa_num_135 = 2131820793;
    public static int assets_voice_serwaa_num_136 = 2131820794;
    public static int assets_voice_serwaa_num_137 = 2131820795;
    public static int assets_voice_serwaa_num_138 = 2131820796;
    public static int assets_voice_serwaa_num_139 = 2131820797;
    public static int assets_voice_serwaa_num_14 = 2131820798;
    public static int assets_voice_serwaa_num_140 = 2131820799;
    public static int assets_voice_serwaa_num_15 = 2131820800;
    public static int assets_voice_serwaa_num_16 = 2131820801;
    public static int assets_voice_serwaa_num_17 = 2131820802;
    public static int assets_voice_serwaa_num_18 = 2131820803;
    public static int assets_voice_serwaa_num_19 = 2131820804;
    public static int assets_voice_serwaa_num_2 = 2131820805;
    public static int assets_voice_serwaa_num_20 = 2131820806;
    public static int assets_voice_serwaa_num_21 = 2131820807;
    public static int assets_voice_serwaa_num_22 = 2131820808;
    public static int assets_voice_serwaa_num_23 = 2131820809;
    public static int assets_voice_serwaa_num_24 = 2131820810;
    public static int assets_voice_serwaa_num_25 = 2131820811;
    public static int assets_voice_serwaa_num_26 = 2131820812;
    public static int assets_voice_serwaa_num_27 = 2131820813;
    public static int assets_voice_serwaa_num_28 = 2131820814;
    public static int assets_voice_serwaa_num_29 = 2131820815;
    public static int assets_voice_serwaa_num_3 = 2131820816;
    public static int assets_voice_serwaa_num_30 = 2131820817;
    public static int assets_voice_serwaa_num_31 = 2131820818;
    public static int assets_voice_serwaa_num_32 = 2131820819;
    public static int assets_voice_serwaa_num_33 = 2131820820;
    public static int assets_voice_serwaa_num_34 = 2131820821;
    public static int assets_voice_serwaa_num_35 = 2131820822;
    public static int assets_voice_serwaa_num_36 = 2131820823;
    public static int assets_voice_serwaa_num_37 = 2131820824;
    public static int assets_voice_serwaa_num_38 = 2131820825;
    public static int assets_voice_serwaa_num_39 = 2131820826;
    public static int assets_voice_serwaa_num_4 = 2131820827;
    public static int assets_voice_serwaa_num_40 = 2131820828;
    public static int assets_voice_serwaa_num_41 = 2131820829;
    public static int assets_voice_serwaa_num_42 = 2131820830;
    public static int assets_voice_serwaa_num_43 = 2131820831;
    public static int assets_voice_serwaa_num_44 = 2131820832;
    public static int assets_voice_serwaa_num_45 = 2131820833;
    public static int assets_voice_serwaa_num_46 = 2131820834;
    public static int assets_voice_serwaa_num_47 = 2131820835;
    public static int assets_voice_serwaa_num_48 = 2131820836;
    public static int assets_voice_serwaa_num_49 = 2131820837;
    public static int assets_voice_serwaa_num_5 = 2131820838;
    public static int assets_voice_serwaa_num_50 = 2131820839;
    public static int assets_voice_serwaa_num_51 = 2131820840;
    public static int assets_voice_serwaa_num_52 = 2131820841;
    public static int assets_voice_serwaa_num_53 = 2131820842;
    public static int assets_voice_serwaa_num_54 = 2131820843;
    public static int assets_voice_serwaa_num_55 = 2131820844;
    public static int assets_voice_serwaa_num_56 = 2131820845;
    public static int assets_voice_serwaa_num_57 = 2131820846;
    public static int assets_voice_serwaa_num_58 = 2131820847;
    public static int assets_voice_serwaa_num_59 = 2131820848;
    public static int assets_voice_serwaa_num_6 = 2131820849;
    public static int assets_voice_serwaa_num_60 = 2131820850;
    public static int assets_voice_serwaa_num_61 = 2131820851;
    public static int assets_voice_serwaa_num_62 = 2131820852;
    public static int assets_voice_serwaa_num_63 = 2131820853;
    public static int assets_voice_serwaa_num_64 = 2131820854;
    public static int assets_voice_serwaa_num_65 = 2131820855;
    public static int assets_voice_serwaa_num_66 = 2131820856;
    public static int assets_voice_serwaa_num_67 = 2131820857;
    public static int assets_voice_serwaa_num_68 = 2131820858;
    public static int assets_voice_serwaa_num_69 = 2131820859;
    public static int assets_voice_serwaa_num_7 = 2131820860;
    public static int assets_voice_serwaa_num_70 = 2131820861;
    public static int assets_voice_serwaa_num_71 = 2131820862;
    public static int assets_voice_serwaa_num_72 = 2131820863;
    public static int assets_voice_serwaa_num_73 = 2131820864;
    public static int assets_voice_serwaa_num_74 = 2131820865;
    public static int assets_voice_serwaa_num_75 = 2131820866;
    public static int assets_voice_serwaa_num_76 = 2131820867;
    public static int assets_voice_serwaa_num_77 = 2131820868;
    public static int assets_voice_serwaa_num_78 = 2131820869;
    public static int assets_voice_serwaa_num_79 = 2131820870;
    public static int assets_voice_serwaa_num_8 = 2131820871;
    public static int assets_voice_serwaa_num_80 = 2131820872;
    public static int assets_voice_serwaa_num_81 = 2131820873;
    public static int assets_voice_serwaa_num_82 = 2131820874;
    public static int assets_voice_serwaa_num_83 = 2131820875;
    public static int assets_voice_serwaa_num_84 = 2131820876;
    public static int assets_voice_serwaa_num_85 = 2131820877;
    public static int assets_voice_serwaa_num_86 = 2131820878;
    public static int assets_voice_serwaa_num_87 = 2131820879;
    public static int assets_voice_serwaa_num_88 = 2131820880;
    public static int assets_voice_serwaa_num_89 = 2131820881;
    public static int assets_voice_serwaa_num_9 = 2131820882;
    public static int assets_voice_serwaa_num_90 = 2131820883;
    public static int assets_voice_serwaa_num_91 = 2131820884;
    public static int assets_voice_serwaa_num_92 = 2131820885;
    public static int assets_voice_serwaa_num_93 = 2131820886;
    public static int assets_voice_serwaa_num_94 = 2131820887;
    public static int assets_voice_serwaa_num_95 = 2131820888;
    public static int assets_voice_serwaa_num_96 = 2131820889;
    public static int assets_voice_serwaa_num_97 = 2131820890;
    public static int assets_voice_serwaa_num_98 = 2131820891;
    public static int assets_voice_serwaa_num_99 = 2131820892;
    public static int assets_voice_serwaa_obey = 2131820893;
    public static int assets_voice_serwaa_one_way = 2131820894;
    /**
     * Thirteen part_ entries run consecutively from 2131820895 to 2131820907. limit_is and
     * limit_is_now are separate fields one ID apart, as are the km_ahead and km_away variants, so
     * check the full name when choosing between them.
     */
    public static int assets_voice_serwaa_part_cameras_route = 2131820895;
    public static int assets_voice_serwaa_part_in_about = 2131820896;
    public static int assets_voice_serwaa_part_km_ahead = 2131820897;
    public static int assets_voice_serwaa_part_km_away = 2131820898;
    public static int assets_voice_serwaa_part_kmh = 2131820899;
    public static int assets_voice_serwaa_part_limit_is = 2131820900;
    public static int assets_voice_serwaa_part_limit_is_now = 2131820901;
    public static int assets_voice_serwaa_part_metres = 2131820902;
    public static int assets_voice_serwaa_part_one_km_ahead = 2131820903;
    public static int assets_voice_serwaa_part_one_km_away = 2131820904;
    public static int assets_voice_serwaa_part_point = 2131820905;
    public static int assets_voice_serwaa_part_under_km_ahead = 2131820906;
    public static int assets_voice_serwaa_part_under_km_away = 2131820907;
    public static int assets_voice_serwaa_passed = 2131820908;
    public static int assets_voice_serwaa_police_checkpoint_ahead = 2131820909;
    public static int assets_voice_serwaa_possible_camera_ahead = 2131820910;
    public static int assets_voice_serwaa_praise = 2131820911;
    public static int assets_voice_serwaa_red_light_ahead = 2131820912;
    /**
     * The route clips cover 1 to 20 plus many and none, which makes 22 fields from 2131820913 to
     * 2131820934. In text order route_1 is followed by route_10 through route_19, route_2 is
     * followed by route_20, and many and none come after all the digit entries.
     */
    public static int assets_voice_serwaa_route_1 = 2131820913;
    public static int assets_voice_serwaa_route_10 = 2131820914;
    public static int assets_voice_serwaa_route_11 = 2131820915;
    public static int assets_voice_serwaa_route_12 = 2131820916;
    public static int assets_voice_serwaa_route_13 = 2131820917;
    public static int assets_voice_serwaa_route_14 = 2131820918;
    public static int assets_voice_serwaa_route_15 = 2131820919;
    public static int assets_voice_serwaa_route_16 = 2131820920;
    public static int assets_voice_serwaa_route_17 = 2131820921;
    public static int assets_voice_serwaa_route_18 = 2131820922;
    public static int assets_voice_serwaa_route_19 = 2131820923;
    public static int assets_voice_serwaa_route_2 = 2131820924;
    public static int assets_voice_serwaa_route_20 = 2131820925;
    public static int assets_voice_serwaa_route_3 = 2131820926;
    public static int assets_voice_serwaa_route_4 = 2131820927;
    public static int assets_voice_serwaa_route_5 = 2131820928;
    public static int assets_voice_serwaa_route_6 = 2131820929;
    public static int assets_voice_serwaa_route_7 = 2131820930;
    public static int assets_voice_serwaa_route_8 = 2131820931;
    public static int assets_voice_serwaa_route_9 = 2131820932;
    public static int assets_voice_serwaa_route_many = 2131820933;
    public static int assets_voice_serwaa_route_none = 2131820934;
    public static int assets_voice_serwaa_school_zone_enter = 2131820935;
    public static int assets_voice_serwaa_school_zone_leave = 2131820936;
    public static int assets_voice_serwaa_slow_down = 2131820937;
    public static int assets_voice_serwaa_stop_sign = 2131820938;
    public static int assets_voice_serwaa_traffic_light = 2131820939;
    public static int assets_voice_serwaa_trip_complete_clear = 2131820940;
    /**
     * Fourteen vc_ clips take 2131820941 to 2131820954 in text order of their suffixes. All the
     * no_ variants sit together between home and place, apart from the clips they pair with.
     */
    public static int assets_voice_serwaa_vc_camera_nearest = 2131820941;
    public static int assets_voice_serwaa_vc_fuel_taking = 2131820942;
    public static int assets_voice_serwaa_vc_home = 2131820943;
    public static int assets_voice_serwaa_vc_no_cameras = 2131820944;
    public static int assets_voice_serwaa_vc_no_fuel = 2131820945;
    public static int assets_voice_serwaa_vc_no_home = 2131820946;
    public static int assets_voice_serwaa_vc_no_mic = 2131820947;
    public static int assets_voice_serwaa_vc_no_place = 2131820948;
    public static int assets_voice_serwaa_vc_no_route = 2131820949;
    public static int assets_voice_serwaa_vc_no_work = 2131820950;
    public static int assets_voice_serwaa_vc_place = 2131820951;
    public static int assets_voice_serwaa_vc_route_failed = 2131820952;
    public static int assets_voice_serwaa_vc_sorry = 2131820953;
    public static int assets_voice_serwaa_vc_work = 2131820954;
    public static int assets_voice_serwaa_welcome_back = 2131820955;
    /**
     * keep, at 2131820961, is the only raw entry here without the assets_ or node_modules_ prefix.
     * It sorts between the voice clips and the fonts because 'k' falls between 'a' and 'n'.
     */
    public static int keep = 2131820961;
    /**
     * These are font files kept as raw resources: 28 fields from 2131820962 to 2131820989. The
     * first family has eighteen entries, nine weights from 100 to 900, each with a normal and an
     * italic file. Then comes one single-weight entry, and then a second family of nine weights
     * with no italic entries.
     */
    public static int node_modules_expogooglefonts_barlowcondensed_100thin_barlowcondensed_100thin = 2131820962;
    public static int node_modules_expogooglefonts_barlowcondensed_100thin_italic_barlowcondensed_100thin_italic = 2131820963;
    public static int node_modules_expogooglefonts_barlowcondensed_200extralight_barlowcondensed_200extralight = 2131820964;
    public static int node_modules_expogooglefonts_barlowcondensed_200extralight_italic_barlowcondensed_200extralight_italic = 2131820965;
    public static int node_modules_expogooglefonts_barlowcondensed_300light_barlowcondensed_300light = 2131820966;
    public static int node_modules_expogooglefonts_barlowcondensed_300light_italic_barlowcondensed_300light_italic = 2131820967;
    public static int node_modules_expogooglefonts_barlowcondensed_400regular_barlowcondensed_400regular = 2131820968;
    public static int node_modules_expogooglefonts_barlowcondensed_400regular_italic_barlowcondensed_400regular_italic = 2131820969;
    public static int node_modules_expogooglefonts_barlowcondensed_500medium_barlowcondensed_500medium = 2131820970;
    public static int node_modules_expogooglefonts_barlowcondensed_500medium_italic_barlowcondensed_500medium_italic = 2131820971;
    public static int node_modules_expogooglefonts_barlowcondensed_600semibold_barlowcondensed_600semibold = 2131820972;
    public static int node_modules_expogooglefonts_barlowcondensed_600semibold_italic_barlowcondensed_600semibold_italic = 2131820973;
    public static int node_modules_expogooglefonts_barlowcondensed_700bold_barlowcondensed_700bold = 2131820974;
    public static int node_modules_expogooglefonts_barlowcondensed_700bold_italic_barlowcondensed_700bold_italic = 2131820975;
    public static int node_modules_expogooglefonts_barlowcondensed_800extrabold_barlowcondensed_800extrabold = 2131820976;
    public static int node_modules_expogooglefonts_barlowcondensed_800extrabold_italic_barlowcondensed_800extrabold_italic = 2131820977;
    public static int node_modules_expogooglefonts_barlowcondensed_900black_barlowcondensed_900black = 2131820978;
    public static int node_modules_expogooglefonts_barlowcondensed_900black_italic_barlowcondensed_900black_italic = 2131820979;
    public static int node_modules_expogooglefonts_materialsymbols_400regular_materialsymbols_400regular = 2131820980;
    /**
     * The second family's weights run from 2131820981 for 100 to 2131820989 for 900, one ID per
     * step of 100.
     */
    public static int node_modules_expogooglefonts_outfit_100thin_outfit_100thin = 2131820981;
    public static int node_modules_expogooglefonts_outfit_200extralight_outfit_200extralight = 2131820982;
    public static int node_modules_expogooglefonts_outfit_300light_outfit_300light = 2131820983;
    public static int node_modules_expogooglefonts_outfit_400regular_outfit_400regular = 2131820984;
    public static int node_modules_expogooglefonts_outfit_500medium_outfit_500medium = 2131820985;
    public static int node_modules_expogooglefonts_outfit_600semibold_outfit_600semibold = 2131820986;
    public static int node_modules_expogooglefonts_outfit_700bold_outfit_700bold = 2131820987;
    public static int node_modules_expogooglefonts_outfit_800extrabold_outfit_800extrabold = 2131820988;
    public static int node_modules_expogooglefonts_outfit_900black_outfit_900black = 2131820989;
  }

  /**
   * Holds IDs of string resources, whose text comes from Context.getString.
   * react_native_dev_server_ip is read as plain text in the same way. Any parsing into an address
   * happens wherever the string is used, not here.
   */
  public static final class string {
    private string() {}
    public static int app_name = 2131886111;
    public static int expo_splash_screen_resize_mode = 2131886263;
    public static int expo_system_ui_user_interface_style = 2131886264;
    public static int react_native_dev_server_ip = 2131886483;
  }

  /**
   * Holds theme IDs, which can be applied with Context.setTheme or passed wherever a style
   * resource ID is expected. There are two entries, 2131951629 and 2131952266, again in name
   * order.
   */
  public static final class style {
    private style() {}
    public static int AppTheme = 2131951629;
    public static int Theme_App_SplashScreen = 2131952266;
  }
}
