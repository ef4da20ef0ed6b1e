/*
 * Fixed table of country capitals, each constant holding a city name, a latitude and longitude in
 * decimal degrees, and a time-zone ID string. The single constructor builds every constant once at
 * class initialisation and copies its four arguments into public fields that callers read
 * directly. The static main entry hands off to an overload that walks every constant in
 * declaration order. That overload resolves each stored ID through java.util.TimeZone and prints
 * the city of any entry whose resolved ID differs from the stored one. No state is shared beyond
 * the constants themselves, and no call order is needed.
 */
package org.velrolia.klara.common;

import java.util.TimeZone;

/**
 * Constant names are two-letter codes. values() and ordinal() follow the declaration order below,
 * which is alphabetical except that MM comes before MG. The enum declares its own public field
 * called name, so cap.name yields the city, such as "Vienna", while the inherited cap.name() still
 * yields the constant, such as "AT".
 */
public enum Capitals {
    /**
     * Arguments follow the constructor's order: city, latitude, longitude, zone ID. Signs follow
     * the usual convention, so 42.50779 is north and 1.52109 is east, while AR with -34.61315 and
     * -58.37723 lies south and west.
     */
    AD("Andorra la Vella",	42.50779,	1.52109,	"Europe/Andorra"),
    AE("Abu Dhabi",	24.46667,	54.36667,	"Asia/Dubai"),
    AF("Kabul",	34.52813,	69.17233,	"Asia/Kabul"),
    /**
     * City names may contain non-ASCII characters, such as the curly apostrophe here or the accent
     * in Brasília. How main prints them depends on the charset System.out uses.
     */
    AG("Saint John’s",	17.11717,	-61.84573,	"America/Antigua"),
    AI("The Valley",	18.21704,	-63.05783,	"America/Anguilla"),
    AL("Tirana",	41.32750,	19.81889,	"Europe/Tirane"),
    AM("Yerevan",	40.18111,	44.51361,	"Asia/Yerevan"),
    AO("Luanda",	-8.83682,	13.23432,	"Africa/Luanda"),
    AR("Buenos Aires",	-34.61315,	-58.37723,	"America/Argentina/Buenos_Aires"),
    AS("Pago Pago",	-14.27806,	-170.70250,	"Pacific/Pago_Pago"),
    AT("Vienna",	48.20849,	16.37208,	"Europe/Vienna"),
    /**
     * The zone ID need not name the capital itself: here Canberra maps to Australia/Sydney, just
     * as Ottawa maps to America/Toronto and Bern to Europe/Zurich. Only the ID string is checked
     * or used, never the city.
     */
    AU("Canberra",	-35.28346,	149.12807,	"Australia/Sydney"),
    AW("Oranjestad",	12.52398,	-70.02703,	"America/Aruba"),
    AX("Mariehamn",	60.09726,	19.93481,	"Europe/Mariehamn"),
    AZ("Baku",	40.37767,	49.89201,	"Asia/Baku"),
    BA("Sarajevo",	43.84864,	18.35644,	"Europe/Sarajevo"),
    BB("Bridgetown",	13.10000,	-59.61667,	"America/Barbados"),
    BD("Dhaka",	23.71040,	90.40744,	"Asia/Dhaka"),
    BE("Brussels",	50.85045,	4.34878,	"Europe/Brussels"),
    BF("Ouagadougou",	12.36566,	-1.53388,	"Africa/Ouagadougou"),
    BG("Sofia",	42.69751,	23.32415,	"Europe/Sofia"),
    BH("Manama",	26.21536,	50.58320,	"Asia/Bahrain"),
    BI("Bujumbura",	-3.38220,	29.36440,	"Africa/Bujumbura"),
    BJ("Porto-Novo",	6.49646,	2.60359,	"Africa/Porto-Novo"),
    BL("Gustavia",	17.89618,	-62.84978,	"America/St_Barthelemy"),
    BM("Hamilton",	32.29490,	-64.78303,	"Atlantic/Bermuda"),
    BN("Bandar Seri Begawan",	4.94029,	114.94806,	"Asia/Brunei"),
    BO("Sucre",	-19.03332,	-65.26274,	"America/La_Paz"),
    BQ("Kralendijk",	12.15000,	-68.26667,	"America/Kralendijk"),
    BR("Brasília",	-15.77972,	-47.92972,	"America/Sao_Paulo"),
    BS("Nassau",	25.05823,	-77.34306,	"America/Nassau"),
    BT("Thimphu",	27.46609,	89.64191,	"Asia/Thimphu"),
    BW("Gaborone",	-24.65451,	25.90859,	"Africa/Gaborone"),
    BY("Minsk",	53.90000,	27.56667,	"Europe/Minsk"),
    BZ("Belmopan",	17.25000,	-88.76667,	"America/Belize"),
    CA("Ottawa",	45.41117,	-75.69812,	"America/Toronto"),
    CC("West Island",	-12.15681,	96.82251,	"Indian/Cocos"),
    CD("Kinshasa",	-4.32758,	15.31357,	"Africa/Kinshasa"),
    CF("Bangui",	4.36122,	18.55496,	"Africa/Bangui"),
    CG("Brazzaville",	-4.26613,	15.28318,	"Africa/Brazzaville"),
    CH("Bern",	46.94809,	7.44744,	"Europe/Zurich"),
    CI("Yamoussoukro",	6.82055,	-5.27674,	"Africa/Abidjan"),
    CK("Avarua",	-21.20778,	-159.77500,	"Pacific/Rarotonga"),
    CL("Santiago",	-33.45694,	-70.64827,	"America/Santiago"),
    CM("Yaoundé",	3.86667,	11.51667,	"Africa/Douala"),
    CN("Beijing",	39.90750,	116.39723,	"Asia/Shanghai"),
    CO("Bogotá",	4.60971,	-74.08175,	"America/Bogota"),
    CR("San José",	9.93333,	-84.08333,	"America/Costa_Rica"),
    CU("Havana",	23.13302,	-82.38304,	"America/Havana"),
    CV("Praia",	14.93152,	-23.51254,	"Atlantic/Cape_Verde"),
    CW("Willemstad",	12.10840,	-68.93354,	"America/Curacao"),
    CX("Flying Fish Cove",	-10.42172,	105.67912,	"Indian/Christmas"),
    CY("Nicosia",	35.17531,	33.36420,	"Asia/Nicosia"),
    CZ("Prague",	50.08804,	14.42076,	"Europe/Prague"),
    DE("Berlin",	52.52437,	13.41053,	"Europe/Berlin"),
    DJ("Djibouti",	11.58901,	43.14503,	"Africa/Djibouti"),
    DK("Copenhagen",	55.67594,	12.56553,	"Europe/Copenhagen"),
    DM("Roseau",	15.30174,	-61.38808,	"America/Dominica"),
    DO("Santo Domingo",	18.50012,	-69.98857,	"America/Santo_Domingo"),
    DZ("Algiers",	36.75250,	3.04197,	"Africa/Algiers"),
    EC("Quito",	-0.22985,	-78.52495,	"America/Guayaquil"),
    EE("Tallinn",	59.43696,	24.75353,	"Europe/Tallinn"),
    EG("Cairo",	30.06263,	31.24967,	"Africa/Cairo"),
    /**
     * EH and MA both use Africa/Casablanca, so zone IDs are not unique across constants, and code
     * that maps a zone back to a constant cannot assume there is only one match.
     */
    EH("Laâyoune / El Aaiún",	27.14180,	-13.18797,	"Africa/Casablanca"),
    ER("Asmara",	15.33805,	38.93184,	"Africa/Asmara"),
    ES("Madrid",	40.41650,	-3.70256,	"Europe/Madrid"),
    ET("Addis Ababa",	9.02497,	38.74689,	"Africa/Addis_Ababa"),
    FI("Helsinki",	60.16952,	24.93545,	"Europe/Helsinki"),
    FJ("Suva",	-18.14161,	178.44149,	"Pacific/Fiji"),
    FK("Stanley",	-51.70000,	-57.85000,	"Atlantic/Stanley"),
    FM("Palikir",	6.92477,	158.16109,	"Pacific/Pohnpei"),
    FO("Tórshavn",	62.00973,	-6.77164,	"Atlantic/Faroe"),
    FR("Paris",	48.85341,	2.34880,	"Europe/Paris"),
    GA("Libreville",	0.39241,	9.45356,	"Africa/Libreville"),
    GB("London",	51.50853,	-0.12574,	"Europe/London"),
    GD("Saint George's",	12.05644,	-61.74849,	"America/Grenada"),
    GE("Tbilisi",	41.69411,	44.83368,	"Asia/Tbilisi"),
    GF("Cayenne",	4.93333,	-52.33333,	"America/Cayenne"),
    GG("Saint Peter Port",	49.45981,	-2.53527,	"Europe/Guernsey"),
    GH("Accra",	5.55602,	-0.19690,	"Africa/Accra"),
    GI("Gibraltar",	36.14474,	-5.35257,	"Europe/Gibraltar"),
    GL("Nuuk",	64.18347,	-51.72157,	"America/Godthab"),
    GM("Banjul",	13.45274,	-16.57803,	"Africa/Banjul"),
    GN("Conakry",	9.53795,	-13.67729,	"Africa/Conakry"),
    GP("Basse-Terre",	15.99854,	-61.72548,	"America/Guadeloupe"),
    GQ("Malabo",	3.75000,	8.78333,	"Africa/Malabo"),
    GR("Athens",	37.97945,	23.71622,	"Europe/Athens"),
    GS("Grytviken",	-54.28111,	-36.50920,	"Atlantic/South_Georgia"),
    GT("Guatemala City",	14.64072,	-90.51327,	"America/Guatemala"),
    GU("Hagåtña",	13.47567,	144.74886,	"Pacific/Guam"),
    GW("Bissau",	11.86357,	-15.59767,	"Africa/Bissau"),
    GY("Georgetown",	6.80448,	-58.15527,	"America/Guyana"),
    HK("Hong Kong",	22.28552,	114.15769,	"Asia/Hong_Kong"),
    HN("Tegucigalpa",	14.08180,	-87.20681,	"America/Tegucigalpa"),
    HR("Zagreb",	45.81444,	15.97798,	"Europe/Zagreb"),
    HT("Port-au-Prince",	18.53917,	-72.33500,	"America/Port-au-Prince"),
    HU("Budapest",	47.49801,	19.03991,	"Europe/Budapest"),
    ID("Jakarta",	-6.21462,	106.84513,	"Asia/Jakarta"),
    IE("Dublin",	53.33306,	-6.24889,	"Europe/Dublin"),
    IM("Douglas",	54.15000,	-4.48333,	"Europe/Isle_of_Man"),
    IN("New Delhi",	28.63576,	77.22445,	"Asia/Kolkata"),
    IQ("Baghdad",	33.34058,	44.40088,	"Asia/Baghdad"),
    IR("Tehran",	35.69439,	51.42151,	"Asia/Tehran"),
    IS("Reykjavík",	64.13548,	-21.89541,	"Atlantic/Reykjavik"),
    IT("Rome",	41.89193,	12.51133,	"Europe/Rome"),
    JE("Saint Helier",	49.18804,	-2.10491,	"Europe/Jersey"),
    /**
     * Kingston appears again under NF, so city names are not unique either, and the name alone, as
     * main prints it, does not identify the constant.
     */
    JM("Kingston",	17.99702,	-76.79358,	"America/Jamaica"),
    JO("Amman",	31.95522,	35.94503,	"Asia/Amman"),
    JP("Tokyo",	35.68950,	139.69171,	"Asia/Tokyo"),
    KE("Nairobi",	-1.28333,	36.81667,	"Africa/Nairobi"),
    KG("Bishkek",	42.87000,	74.59000,	"Asia/Bishkek"),
    KH("Phnom Penh",	11.56245,	104.91601,	"Asia/Phnom_Penh"),
    KI("Tarawa",	1.32780,	172.97696,	"Pacific/Tarawa"),
    KM("Moroni",	-11.70216,	43.25506,	"Indian/Comoro"),
    KN("Basseterre",	17.29484,	-62.72610,	"America/St_Kitts"),
    KP("Pyongyang",	39.03385,	125.75432,	"Asia/Pyongyang"),
    KR("Seoul",	37.56600,	126.97840,	"Asia/Seoul"),
    KW("Kuwait City",	29.36972,	47.97833,	"Asia/Kuwait"),
    KY("George Town",	19.28660,	-81.37436,	"America/Cayman"),
    KZ("Astana",	51.18010,	71.44598,	"Asia/Almaty"),
    LA("Vientiane",	17.96667,	102.60000,	"Asia/Vientiane"),
    LB("Beirut",	33.88894,	35.49442,	"Asia/Beirut"),
    LC("Castries",	13.99570,	-61.00614,	"America/St_Lucia"),
    LI("Vaduz",	47.14151,	9.52154,	"Europe/Vaduz"),
    LK("Colombo",	6.93194,	79.84778,	"Asia/Colombo"),
    LR("Monrovia",	6.30054,	-10.79690,	"Africa/Monrovia"),
    LS("Maseru",	-29.31667,	27.48333,	"Africa/Maseru"),
    LT("Vilnius",	54.68916,	25.27980,	"Europe/Vilnius"),
    LU("Luxembourg",	49.61167,	6.13000,	"Europe/Luxembourg"),
    LV("Riga",	56.94600,	24.10589,	"Europe/Riga"),
    LY("Tripoli",	32.87519,	13.18746,	"Africa/Tripoli"),
    MA("Rabat",	34.01325,	-6.83255,	"Africa/Casablanca"),
    MC("Monaco",	43.73333,	7.41667,	"Europe/Monaco"),
    MD("Chişinău",	47.00556,	28.85750,	"Europe/Chisinau"),
    ME("Podgorica",	42.44111,	19.26361,	"Europe/Podgorica"),
    MF("Marigot",	18.07063,	-63.08472,	"America/Marigot"),
    /**
     * Because MM is declared ahead of MG, iteration over values() reaches Nay Pyi Taw before
     * Antananarivo.
     */
    MM("Nay Pyi Taw",	19.74500,	96.12972,	"Asia/Rangoon"),
    MG("Antananarivo",	-18.91368,	47.53613,	"Indian/Antananarivo"),
    MH("Majuro",	7.08971,	171.38027,	"Pacific/Majuro"),
    MK("Skopje",	41.99646,	21.43141,	"Europe/Skopje"),
    ML("Bamako",	12.65000,	-8.00000,	"Africa/Bamako"),
    MN("Ulaanbaatar",	47.90771,	106.88324,	"Asia/Ulaanbaatar"),
    MO("Macau",	22.20056,	113.54611,	"Asia/Macau"),
    MP("Saipan",	15.21233,	145.75450,	"Pacific/Saipan"),
    MQ("Fort-de-France",	14.60892,	-61.07334,	"America/Martinique"),
    MR("Nouakchott",	18.08581,	-15.97850,	"Africa/Nouakchott"),
    MS("Plymouth",	16.70555,	-62.21292,	"America/Montserrat"),
    MT("Valletta",	35.89972,	14.51472,	"Europe/Malta"),
    MU("Port Louis",	-20.16194,	57.49889,	"Indian/Mauritius"),
    MV("Male",	4.17480,	73.50888,	"Indian/Maldives"),
    MW("Lilongwe",	-13.96692,	33.78725,	"Africa/Blantyre"),
    MX("Mexico City",	19.42847,	-99.12766,	"America/Mexico_City"),
    MY("Kuala Lumpur",	3.14120,	101.68653,	"Asia/Kuala_Lumpur"),
    MZ("Maputo",	-25.96553,	32.58322,	"Africa/Maputo"),
    NA("Windhoek",	-22.55941,	17.08323,	"Africa/Windhoek"),
    NC("Nouméa",	-22.27631,	166.45720,	"Pacific/Noumea"),
    NE("Niamey",	13.51366,	2.10980,	"Africa/Niamey"),
    NF("Kingston",	-29.05459,	167.96628,	"Pacific/Norfolk"),
    NG("Abuja",	9.05785,	7.49508,	"Africa/Lagos"),
    NI("Managua",	12.13282,	-86.25040,	"America/Managua"),
    NL("Amsterdam",	52.37403,	4.88969,	"Europe/Amsterdam"),
    NO("Oslo",	59.91273,	10.74609,	"Europe/Oslo"),
    NP("Kathmandu",	27.70169,	85.32060,	"Asia/Kathmandu"),
    NR("Yaren",	-0.55085,	166.92520,	"Pacific/Nauru"),
    NU("Alofi",	-19.05952,	-169.91867,	"Pacific/Niue"),
    NZ("Wellington",	-41.28664,	174.77557,	"Pacific/Auckland"),
    OM("Muscat",	23.61387,	58.59220,	"Asia/Muscat"),
    PA("Panamá",	8.99360,	-79.51973,	"America/Panama"),
    PE("Lima",	-12.04318,	-77.02824,	"America/Lima"),
    PF("Papeete",	-17.53733,	-149.56650,	"Pacific/Tahiti"),
    PG("Port Moresby",	-9.44314,	147.17972,	"Pacific/Port_Moresby"),
    PH("Manila",	14.60420,	120.98220,	"Asia/Manila"),
    PK("Islamabad",	33.72148,	73.04329,	"Asia/Karachi"),
    PL("Warsaw",	52.22977,	21.01178,	"Europe/Warsaw"),
    PM("Saint-Pierre",	46.77914,	-56.17730,	"America/Miquelon"),
    PN("Adamstown",	-25.06597,	-130.10147,	"Pacific/Pitcairn"),
    PR("San Juan",	18.46633,	-66.10572,	"America/Puerto_Rico"),
    PT("Lisbon",	38.71667,	-9.13333,	"Europe/Lisbon"),
    PW("Melekeok",	7.50043,	134.62355,	"Pacific/Palau"),
    PY("Asunción",	-25.30066,	-57.63591,	"America/Asuncion"),
    QA("Doha",	25.27932,	51.52245,	"Asia/Qatar"),
    RE("Saint-Denis",	-20.88231,	55.45040,	"Indian/Reunion"),
    RO("Bucharest",	44.43225,	26.10626,	"Europe/Bucharest"),
    RS("Belgrade",	44.80401,	20.46513,	"Europe/Belgrade"),
    RU("Moscow",	55.75222,	37.61556,	"Europe/Moscow"),
    RW("Kigali",	-1.94995,	30.05885,	"Africa/Kigali"),
    SA("Riyadh",	24.68773,	46.72185,	"Asia/Riyadh"),
    SB("Honiara",	-9.43333,	159.95000,	"Pacific/Guadalcanal"),
    SC("Victoria",	-4.61667,	55.45000,	"Indian/Mahe"),
    SD("Khartoum",	15.55177,	32.53241,	"Africa/Khartoum"),
    SE("Stockholm",	59.33258,	18.06490,	"Europe/Stockholm"),
    SG("Singapore",	1.28967,	103.85007,	"Asia/Singapore"),
    SH("Jamestown",	-15.93872,	-5.71675,	"Atlantic/St_Helena"),
    SI("Ljubljana",	46.05108,	14.50513,	"Europe/Ljubljana"),
    SJ("Longyearbyen",	78.22334,	15.64689,	"Arctic/Longyearbyen"),
    SK("Bratislava",	48.14816,	17.10674,	"Europe/Bratislava"),
    SL("Freetown",	8.48400,	-13.22994,	"Africa/Freetown"),
    SM("San Marino",	43.93667,	12.44639,	"Europe/San_Marino"),
    SN("Dakar",	14.69370,	-17.44406,	"Africa/Dakar"),
    SO("Mogadishu",	2.03711,	45.34375,	"Africa/Mogadishu"),
    SR("Paramaribo",	5.86638,	-55.16682,	"America/Paramaribo"),
    SS("Juba",	4.85165,	31.58247,	"Africa/Juba"),
    ST("São Tomé",	0.33654,	6.72732,	"Africa/Sao_Tome"),
    SV("San Salvador",	13.68935,	-89.18718,	"America/El_Salvador"),
    SX("Philipsburg",	18.02600,	-63.04582,	"America/Lower_Princes"),
    SY("Damascus",	33.51020,	36.29128,	"Asia/Damascus"),
    SZ("Mbabane",	-26.31667,	31.13333,	"Africa/Mbabane"),
    TC("Cockburn Town",	21.46122,	-71.14188,	"America/Grand_Turk"),
    TD("N'Djamena",	12.10672,	15.04440,	"Africa/Ndjamena"),
    TF("Port-aux-Français",	-49.35000,	70.21667,	"Indian/Kerguelen"),
    TG("Lomé",	6.13748,	1.21227,	"Africa/Lome"),
    TH("Bangkok",	13.75398,	100.50144,	"Asia/Bangkok"),
    TJ("Dushanbe",	38.53575,	68.77905,	"Asia/Dushanbe"),
    TL("Dili",	-8.55861,	125.57361,	"Asia/Dili"),
    TM("Ashgabat",	37.95000,	58.38333,	"Asia/Ashgabat"),
    TN("Tunis",	36.81897,	10.16579,	"Africa/Tunis"),
    TO("Nuku‘alofa",	-21.13938,	-175.20180,	"Pacific/Tongatapu"),
    TR("Ankara",	39.91987,	32.85427,	"Europe/Istanbul"),
    TT("Port-of-Spain",	10.66668,	-61.51889,	"America/Port_of_Spain"),
    TV("Funafuti",	-8.52425,	179.19417,	"Pacific/Funafuti"),
    TW("Taipei",	25.04776,	121.53185,	"Asia/Taipei"),
    TZ("Dodoma",	-6.17221,	35.73947,	"Africa/Dar_es_Salaam"),
    UA("Kiev",	50.45466,	30.52380,	"Europe/Kiev"),
    UG("Kampala",	0.31628,	32.58219,	"Africa/Kampala"),
    /**
     * This city name contains a comma, so anything that splits printed or exported names on commas
     * would cut this entry in two.
     */
    US("Washington, D.C.",	38.89511,	-77.03637,	"America/New_York"),
    UY("Montevideo",	-34.90328,	-56.18816,	"America/Montevideo"),
    UZ("Tashkent",	41.26465,	69.21627,	"Asia/Tashkent"),
    VA("Vatican City",	41.90236,	12.45332,	"Europe/Vatican"),
    VC("Kingstown",	13.15872,	-61.22475,	"America/St_Vincent"),
    VE("Caracas",	10.48801,	-66.87919,	"America/Caracas"),
    VG("Road Town",	18.42693,	-64.62079,	"America/Tortola"),
    VI("Charlotte Amalie",	18.34190,	-64.93070,	"America/St_Thomas"),
    VN("Hanoi",	21.02450,	105.84117,	"Asia/Ho_Chi_Minh"),
    VU("Port-Vila",	-17.73381,	168.32188,	"Pacific/Efate"),
    WF("Mata-Utu",	-13.28163,	-176.17453,	"Pacific/Wallis"),
    WS("Apia",	-13.83333,	-171.76666,	"Pacific/Apia"),
    /**
     * XK shares Europe/Belgrade with RS, another case where one zone ID backs two constants.
     */
    XK("Pristina",	42.67272,	21.16688,	"Europe/Belgrade"),
    YE("Sanaa",	15.35472,	44.20667,	"Asia/Aden"),
    YT("Mamoudzou",	-12.78234,	45.22878,	"Indian/Mayotte"),
    ZA("Pretoria",	-25.74486,	28.18783,	"Africa/Johannesburg"),
    ZM("Lusaka",	-15.40669,	28.28713,	"Africa/Lusaka"),
    /**
     * The semicolon closes the constant list, and every constant above must pass exactly four
     * arguments matching the constructor below.
     */
    ZW("Harare",	-17.82772,	31.05337,	"Africa/Harare");

    /**
     * City display name, kept apart from the inherited Enum.name(), which returns the constant
     * code.
     */
    public String name;
    /**
     * Latitude in decimal degrees, positive north; values here run from -54.28111 (GS) to 78.22334
     * (SJ).
     */
    public double lat;
    /**
     * Longitude in decimal degrees, positive east; values here span -176.17453 (WF) to 179.19417
     * (TV), so places near the antimeridian sit at opposite ends of the range.
     */
    public double lon;
    /**
     * Zone ID in the form accepted by TimeZone.getTimeZone, for example Europe/Vienna; main checks
     * that the runtime recognises each one unchanged.
     */
    public String timezone;

    /**
     * Runs once per constant during class initialisation, and because enum constructors are
     * implicitly private, no other code can create instances. Values are stored as given, with no
     * range or format checks, so a bad coordinate or zone ID only shows up when something uses it.
     */
    Capitals(String name, double lat, double lon, String timezone) {
        // The this. prefixes are required because the parameters share the field names; without
        // them each assignment would write the parameter back to itself and leave the field unset.
        this.name = name;
        this.lat = lat;
        this.lon = lon;
        this.timezone = timezone;
    }

    /*
        Prints capitals whose timezone lookup yields no zone.
     */
    public static void main(String[] args) {
        // Passes control to the single-string overload, which does the actual scan; the
        // command-line arguments are not passed on.
        main("");
    }

    /**
     * Output is empty when the runtime recognises every stored ID; otherwise it prints one city
     * per line, in declaration order.
     */
    public static void main(String s) {
        // values() returns a fresh array on each call, so the loop reads a copy and cannot change
        // the enum's own order.
        for (Capitals cap : Capitals.values()) {
            // getTimeZone does not return null for an unknown ID; it falls back to the GMT zone,
            // whose ID is "GMT". A stored ID like "Europe/Nowhere" therefore resolves to "GMT",
            // fails the equals test and is printed, while a recognised ID such as "Asia/Tokyo"
            // comes back identical and is skipped. The comparison is exact and case-sensitive, so
            // any ID the runtime rewrites, such as a normalised custom GMT offset, is reported
            // too.
            if (!TimeZone.getTimeZone(cap.timezone).getID().equals(cap.timezone)) {
                // Prints the city rather than the constant code, so the two Kingston entries would
                // look the same in the output.
                System.out.println(cap.name);
            }
        }
    }
}
