-- airfieldDB.sqlite (AirfieldDbHelper): the airfields, their countries and time zones that
-- AirfieldDataAccess and CountryGeoDataAccess read. Reference data only; the app never writes it.
--
-- Column order matters:
-- * getCursorAirfieldTz reads "SELECT * FROM Airfield INNER JOIN TimeZone" by position and takes
--   the zone id at PROJECTION_TZ_NAME = 12. Airfield has 12 columns (positions 0-11, with _id
--   first, which AirfieldDataAccess.ORDER_BY names), so TimeZone's first column, position 12,
--   is the zone id.
-- * The other queries name their columns (PROJECTION_AIRFIELD, PROJECTION_COUNTRYGEO).
--
-- Latitude and Longitude pack degrees, minutes and tenths of a minute in one int (last digit
-- tenths, the two before it minutes, the rest degrees), as LocationUtils reads them. Latitude is
-- positive north, negative south; longitude is positive WEST, negative east. E.g. 51285 =
-- 51 deg 28.5' N; 277 = 0 deg 27.7' W; -103596 = 103 deg 59.6' E.
--
-- Airfield.AFCountry = CountryGeo.CountryCode; Airfield.TZCode = TimeZone.TZCode.
-- Airfield.AFCat: 1 = airport with international scheduled service (every row here).
-- AFCode equals _id.
--
-- CountryGeo.CountryCode is also the number of the country's flag drawable (flag_%03d, see
-- AirfieldLocalTimeActivity). R.java has flag_001 to flag_248, but flag_176 only as flag_176a
-- and flag_176b and no flag_201. The rule used: list ISO 3166-1 in alphabetical order of the
-- English short names (accents ignored); the n-th country gets the n-th number of 1-175,
-- 177-200, 202-248. E.g. Argentina 11, Germany 84, Singapore 203, United Kingdom 237.
-- ISO_3166/ISO_Long/ISO_Numeric are the alpha-2, alpha-3 and numeric codes; Continent is a
-- two-letter continent code (AF, AS, EU, NA, OC, SA); Neighbours are the alpha-2 codes of the
-- countries sharing a land border; PrefixICAO is the ICAO location-indicator prefix(es);
-- RegAC is the aircraft nationality (registration) mark(s).
--
-- TimeZone.TimeZone is a tz database id, for java.util.TimeZone.getTimeZone.

CREATE TABLE CountryGeo (
    CountryCode INTEGER PRIMARY KEY,
    ISO_3166 TEXT NOT NULL UNIQUE,
    ISO_Long TEXT,
    ISO_Numeric INTEGER,
    CountryName TEXT NOT NULL,
    Capital TEXT,
    Continent TEXT,
    Neighbours TEXT,
    tld TEXT,
    CurrencyCode TEXT,
    CurrencyName TEXT,
    PrefixPhone TEXT,
    PrefixICAO TEXT,
    RegAC TEXT
);

CREATE TABLE TimeZone (
    TimeZone TEXT NOT NULL,
    TZCode INTEGER PRIMARY KEY,
    InfoDST TEXT,
    ZoneAbbrev TEXT,
    ZoneName TEXT
);

CREATE TABLE Airfield (
    _id INTEGER PRIMARY KEY,
    AFCode INTEGER NOT NULL UNIQUE,
    AFICAO TEXT,
    AFIATA TEXT,
    AFName TEXT,
    Latitude INTEGER,
    Longitude INTEGER,
    ElevationFT INTEGER,
    AFCat INTEGER,
    TZCode INTEGER REFERENCES TimeZone (TZCode),
    AFCountry INTEGER REFERENCES CountryGeo (CountryCode),
    City TEXT
);
CREATE INDEX Airfield_AFICAO ON Airfield (AFICAO);
CREATE INDEX Airfield_AFIATA ON Airfield (AFIATA);
CREATE INDEX Airfield_AFCountry ON Airfield (AFCountry);

INSERT INTO CountryGeo (CountryCode, ISO_3166, ISO_Long, ISO_Numeric, CountryName, Capital, Continent, Neighbours, tld, CurrencyCode, CurrencyName, PrefixPhone, PrefixICAO, RegAC) VALUES
    (11, 'AR', 'ARG', 32, 'Argentina', 'Buenos Aires', 'SA', 'BO,BR,CL,PY,UY', '.ar', 'ARS', 'Argentine Peso', '+54', 'SA', 'LV'),
    (14, 'AU', 'AUS', 36, 'Australia', 'Canberra', 'OC', '', '.au', 'AUD', 'Australian Dollar', '+61', 'Y', 'VH'),
    (32, 'BR', 'BRA', 76, 'Brazil', 'Brasilia', 'SA', 'AR,BO,CO,GF,GY,PE,PY,SR,UY,VE', '.br', 'BRL', 'Brazilian Real', '+55', 'SB,SD,SI,SJ,SN,SS,SW', 'PP,PR,PS,PT,PU'),
    (41, 'CA', 'CAN', 124, 'Canada', 'Ottawa', 'NA', 'US', '.ca', 'CAD', 'Canadian Dollar', '+1', 'C', 'C'),
    (61, 'DK', 'DNK', 208, 'Denmark', 'Copenhagen', 'EU', 'DE', '.dk', 'DKK', 'Danish Krone', '+45', 'EK', 'OY'),
    (74, 'FO', 'FRO', 234, 'Faroe Islands', 'Torshavn', 'EU', '', '.fo', 'DKK', 'Danish Krone', '+298', 'EK', 'OY'),
    (76, 'FI', 'FIN', 246, 'Finland', 'Helsinki', 'EU', 'NO,RU,SE', '.fi', 'EUR', 'Euro', '+358', 'EF', 'OH'),
    (77, 'FR', 'FRA', 250, 'France', 'Paris', 'EU', 'AD,BE,CH,DE,ES,IT,LU,MC', '.fr', 'EUR', 'Euro', '+33', 'LF', 'F'),
    (84, 'DE', 'DEU', 276, 'Germany', 'Berlin', 'EU', 'AT,BE,CH,CZ,DK,FR,LU,NL,PL', '.de', 'EUR', 'Euro', '+49', 'ED,ET', 'D'),
    (87, 'GR', 'GRC', 300, 'Greece', 'Athens', 'EU', 'AL,BG,MK,TR', '.gr', 'EUR', 'Euro', '+30', 'LG', 'SX'),
    (101, 'HK', 'HKG', 344, 'Hong Kong', 'Hong Kong', 'AS', 'CN', '.hk', 'HKD', 'Hong Kong Dollar', '+852', 'VH', 'B-H,B-K,B-L'),
    (103, 'IS', 'ISL', 352, 'Iceland', 'Reykjavik', 'EU', '', '.is', 'ISK', 'Iceland Krona', '+354', 'BI', 'TF'),
    (104, 'IN', 'IND', 356, 'India', 'New Delhi', 'AS', 'BD,BT,CN,MM,NP,PK', '.in', 'INR', 'Indian Rupee', '+91', 'VA,VE,VI,VO', 'VT'),
    (108, 'IE', 'IRL', 372, 'Ireland', 'Dublin', 'EU', 'GB', '.ie', 'EUR', 'Euro', '+353', 'EI', 'EI,EJ'),
    (110, 'IL', 'ISR', 376, 'Israel', 'Jerusalem', 'AS', 'EG,JO,LB,PS,SY', '.il', 'ILS', 'New Israeli Sheqel', '+972', 'LL', '4X'),
    (113, 'JP', 'JPN', 392, 'Japan', 'Tokyo', 'AS', '', '.jp', 'JPY', 'Yen', '+81', 'RJ,RO', 'JA'),
    (116, 'KZ', 'KAZ', 398, 'Kazakhstan', 'Astana', 'AS', 'CN,KG,RU,TM,UZ', '.kz', 'KZT', 'Tenge', '+7', 'UA', 'UP'),
    (157, 'NL', 'NLD', 528, 'Netherlands', 'Amsterdam', 'EU', 'BE,DE', '.nl', 'EUR', 'Euro', '+31', 'EH', 'PH'),
    (159, 'NZ', 'NZL', 554, 'New Zealand', 'Wellington', 'OC', '', '.nz', 'NZD', 'New Zealand Dollar', '+64', 'NZ', 'ZK'),
    (167, 'NO', 'NOR', 578, 'Norway', 'Oslo', 'EU', 'FI,RU,SE', '.no', 'NOK', 'Norwegian Krone', '+47', 'EN', 'LN'),
    (180, 'PT', 'PRT', 620, 'Portugal', 'Lisbon', 'EU', 'ES', '.pt', 'EUR', 'Euro', '+351', 'LP', 'CS'),
    (184, 'RO', 'ROU', 642, 'Romania', 'Bucharest', 'EU', 'BG,HU,MD,RS,UA', '.ro', 'RON', 'Romanian Leu', '+40', 'LR', 'YR'),
    (203, 'SG', 'SGP', 702, 'Singapore', 'Singapore', 'AS', '', '.sg', 'SGD', 'Singapore Dollar', '+65', 'WS', '9V'),
    (209, 'ZA', 'ZAF', 710, 'South Africa', 'Pretoria', 'AF', 'BW,LS,MZ,NA,SZ,ZW', '.za', 'ZAR', 'Rand', '+27', 'FA', 'ZS,ZT,ZU'),
    (212, 'ES', 'ESP', 724, 'Spain', 'Madrid', 'EU', 'AD,FR,GI,MA,PT', '.es', 'EUR', 'Euro', '+34', 'LE,GC', 'EC'),
    (216, 'SJ', 'SJM', 744, 'Svalbard and Jan Mayen', 'Longyearbyen', 'EU', '', '.sj', 'NOK', 'Norwegian Krone', '+47', 'EN', 'LN'),
    (217, 'SE', 'SWE', 752, 'Sweden', 'Stockholm', 'EU', 'FI,NO', '.se', 'SEK', 'Swedish Krona', '+46', 'ES', 'SE'),
    (230, 'TR', 'TUR', 792, 'Turkey', 'Ankara', 'AS', 'AM,AZ,BG,GE,GR,IQ,IR,SY', '.tr', 'TRY', 'Turkish Lira', '+90', 'LT', 'TC'),
    (236, 'AE', 'ARE', 784, 'United Arab Emirates', 'Abu Dhabi', 'AS', 'OM,SA', '.ae', 'AED', 'UAE Dirham', '+971', 'OM', 'A6'),
    (237, 'GB', 'GBR', 826, 'United Kingdom', 'London', 'EU', 'IE', '.uk', 'GBP', 'Pound Sterling', '+44', 'EG', 'G'),
    (238, 'US', 'USA', 840, 'United States', 'Washington', 'NA', 'CA,MX', '.us', 'USD', 'US Dollar', '+1', 'K,PA,PH', 'N');

INSERT INTO TimeZone (TimeZone, TZCode, InfoDST, ZoneAbbrev, ZoneName) VALUES
    ('Europe/London', 1, 'UTC+00:00; DST +1h from the last Sunday of March 01:00 UTC to the last Sunday of October 01:00 UTC (EU rule)', 'GMT/BST', 'Greenwich Mean Time / British Summer Time'),
    ('America/New_York', 2, 'UTC-05:00; DST +1h from the second Sunday of March 02:00 local to the first Sunday of November 02:00 local', 'EST/EDT', 'Eastern Standard Time / Eastern Daylight Time'),
    ('America/Los_Angeles', 3, 'UTC-08:00; DST +1h from the second Sunday of March 02:00 local to the first Sunday of November 02:00 local', 'PST/PDT', 'Pacific Standard Time / Pacific Daylight Time'),
    ('America/Chicago', 4, 'UTC-06:00; DST +1h from the second Sunday of March 02:00 local to the first Sunday of November 02:00 local', 'CST/CDT', 'Central Standard Time / Central Daylight Time'),
    ('Asia/Dubai', 5, 'UTC+04:00; No DST', 'GST', 'Gulf Standard Time'),
    ('Europe/Paris', 6, 'UTC+01:00; DST +1h from the last Sunday of March 01:00 UTC to the last Sunday of October 01:00 UTC (EU rule)', 'CET/CEST', 'Central European Time / Central European Summer Time'),
    ('Europe/Berlin', 7, 'UTC+01:00; DST +1h from the last Sunday of March 01:00 UTC to the last Sunday of October 01:00 UTC (EU rule)', 'CET/CEST', 'Central European Time / Central European Summer Time'),
    ('Europe/Amsterdam', 8, 'UTC+01:00; DST +1h from the last Sunday of March 01:00 UTC to the last Sunday of October 01:00 UTC (EU rule)', 'CET/CEST', 'Central European Time / Central European Summer Time'),
    ('Europe/Madrid', 9, 'UTC+01:00; DST +1h from the last Sunday of March 01:00 UTC to the last Sunday of October 01:00 UTC (EU rule)', 'CET/CEST', 'Central European Time / Central European Summer Time'),
    ('Atlantic/Canary', 10, 'UTC+00:00; DST +1h from the last Sunday of March 01:00 UTC to the last Sunday of October 01:00 UTC (EU rule)', 'WET/WEST', 'Western European Time / Western European Summer Time'),
    ('Europe/Lisbon', 11, 'UTC+00:00; DST +1h from the last Sunday of March 01:00 UTC to the last Sunday of October 01:00 UTC (EU rule)', 'WET/WEST', 'Western European Time / Western European Summer Time'),
    ('Atlantic/Madeira', 12, 'UTC+00:00; DST +1h from the last Sunday of March 01:00 UTC to the last Sunday of October 01:00 UTC (EU rule)', 'WET/WEST', 'Western European Time / Western European Summer Time'),
    ('America/Sao_Paulo', 13, 'UTC-03:00; No DST (none since 2019)', 'BRT', 'Brasilia Time'),
    ('Australia/Sydney', 14, 'UTC+10:00; DST +1h from the first Sunday of October 02:00 standard time to the first Sunday of April 03:00 daylight time', 'AEST/AEDT', 'Australian Eastern Standard Time / Australian Eastern Daylight Time'),
    ('Australia/Melbourne', 15, 'UTC+10:00; DST +1h from the first Sunday of October 02:00 standard time to the first Sunday of April 03:00 daylight time', 'AEST/AEDT', 'Australian Eastern Standard Time / Australian Eastern Daylight Time'),
    ('Europe/Dublin', 16, 'UTC+00:00; DST +1h from the last Sunday of March 01:00 UTC to the last Sunday of October 01:00 UTC (EU rule)', 'GMT/IST', 'Greenwich Mean Time / Irish Standard Time'),
    ('Europe/Athens', 17, 'UTC+02:00; DST +1h from the last Sunday of March 01:00 UTC to the last Sunday of October 01:00 UTC (EU rule)', 'EET/EEST', 'Eastern European Time / Eastern European Summer Time'),
    ('Asia/Jerusalem', 18, 'UTC+02:00; DST +1h from the Friday before the last Sunday of March 02:00 local to the last Sunday of October 02:00 local', 'IST/IDT', 'Israel Standard Time / Israel Daylight Time'),
    ('Europe/Copenhagen', 19, 'UTC+01:00; DST +1h from the last Sunday of March 01:00 UTC to the last Sunday of October 01:00 UTC (EU rule)', 'CET/CEST', 'Central European Time / Central European Summer Time'),
    ('Europe/Oslo', 20, 'UTC+01:00; DST +1h from the last Sunday of March 01:00 UTC to the last Sunday of October 01:00 UTC (EU rule)', 'CET/CEST', 'Central European Time / Central European Summer Time'),
    ('Europe/Stockholm', 21, 'UTC+01:00; DST +1h from the last Sunday of March 01:00 UTC to the last Sunday of October 01:00 UTC (EU rule)', 'CET/CEST', 'Central European Time / Central European Summer Time'),
    ('Europe/Helsinki', 22, 'UTC+02:00; DST +1h from the last Sunday of March 01:00 UTC to the last Sunday of October 01:00 UTC (EU rule)', 'EET/EEST', 'Eastern European Time / Eastern European Summer Time'),
    ('Europe/Istanbul', 23, 'UTC+03:00; No DST (UTC+3 all year since 2016)', 'TRT', 'Turkey Time'),
    ('Asia/Almaty', 24, 'UTC+05:00; No DST (UTC+5 since 1 March 2024, UTC+6 before)', 'ALMT', 'Alma-Ata Time'),
    ('America/Toronto', 25, 'UTC-05:00; DST +1h from the second Sunday of March 02:00 local to the first Sunday of November 02:00 local', 'EST/EDT', 'Eastern Standard Time / Eastern Daylight Time'),
    ('Asia/Singapore', 26, 'UTC+08:00; No DST', 'SGT', 'Singapore Standard Time'),
    ('Asia/Hong_Kong', 27, 'UTC+08:00; No DST', 'HKT', 'Hong Kong Time'),
    ('Asia/Tokyo', 28, 'UTC+09:00; No DST', 'JST', 'Japan Standard Time'),
    ('Africa/Johannesburg', 29, 'UTC+02:00; No DST', 'SAST', 'South Africa Standard Time'),
    ('Europe/Bucharest', 30, 'UTC+02:00; DST +1h from the last Sunday of March 01:00 UTC to the last Sunday of October 01:00 UTC (EU rule)', 'EET/EEST', 'Eastern European Time / Eastern European Summer Time'),
    ('Atlantic/Faroe', 31, 'UTC+00:00; DST +1h from the last Sunday of March 01:00 UTC to the last Sunday of October 01:00 UTC (EU rule)', 'WET/WEST', 'Western European Time / Western European Summer Time'),
    ('Atlantic/Reykjavik', 32, 'UTC+00:00; No DST', 'GMT', 'Greenwich Mean Time'),
    ('Arctic/Longyearbyen', 33, 'UTC+01:00; DST +1h from the last Sunday of March 01:00 UTC to the last Sunday of October 01:00 UTC (EU rule)', 'CET/CEST', 'Central European Time / Central European Summer Time'),
    ('America/Argentina/Buenos_Aires', 34, 'UTC-03:00; No DST', 'ART', 'Argentina Time'),
    ('Pacific/Auckland', 35, 'UTC+12:00; DST +1h from the last Sunday of September 02:00 standard time to the first Sunday of April 03:00 daylight time', 'NZST/NZDT', 'New Zealand Standard Time / New Zealand Daylight Time'),
    ('Asia/Kolkata', 36, 'UTC+05:30; No DST', 'IST', 'India Standard Time');

INSERT INTO Airfield (_id, AFCode, AFICAO, AFIATA, AFName, Latitude, Longitude, ElevationFT, AFCat, TZCode, AFCountry, City) VALUES
    (1, 1, 'EGLL', 'LHR', 'London Heathrow Airport', 51285, 277, 83, 1, 1, 237, 'London'),
    (2, 2, 'EGKK', 'LGW', 'London Gatwick Airport', 51089, 114, 202, 1, 1, 237, 'London'),
    (3, 3, 'EGCC', 'MAN', 'Manchester Airport', 53212, 2165, 257, 1, 1, 237, 'Manchester'),
    (4, 4, 'KJFK', 'JFK', 'John F. Kennedy International Airport', 40384, 73467, 13, 1, 2, 238, 'New York'),
    (5, 5, 'KLAX', 'LAX', 'Los Angeles International Airport', 33566, 118245, 125, 1, 3, 238, 'Los Angeles'),
    (6, 6, 'KORD', 'ORD', 'Chicago O''Hare International Airport', 41587, 87543, 672, 1, 4, 238, 'Chicago'),
    (7, 7, 'OMDB', 'DXB', 'Dubai International Airport', 25152, -55219, 62, 1, 5, 236, 'Dubai'),
    (8, 8, 'LFPG', 'CDG', 'Paris Charles de Gaulle Airport', 49008, -2330, 392, 1, 6, 77, 'Paris'),
    (9, 9, 'EDDF', 'FRA', 'Frankfurt Airport', 50020, -8342, 364, 1, 7, 84, 'Frankfurt'),
    (10, 10, 'EHAM', 'AMS', 'Amsterdam Airport Schiphol', 52185, -4458, -11, 1, 8, 157, 'Amsterdam'),
    (11, 11, 'LEBL', 'BCN', 'Barcelona-El Prat Airport', 41178, -2047, 12, 1, 9, 212, 'Barcelona'),
    (12, 12, 'LEPA', 'PMI', 'Palma de Mallorca Airport', 39331, -2443, 27, 1, 9, 212, 'Palma de Mallorca'),
    (13, 13, 'LEMG', 'AGP', 'Malaga-Costa del Sol Airport', 36405, 4299, 53, 1, 9, 212, 'Malaga'),
    (14, 14, 'GCLP', 'LPA', 'Gran Canaria Airport', 27559, 15232, 78, 1, 10, 212, 'Las Palmas de Gran Canaria'),
    (15, 15, 'LPFR', 'FAO', 'Faro Airport', 37009, 7580, 24, 1, 11, 180, 'Faro'),
    (16, 16, 'LPPT', 'LIS', 'Lisbon Humberto Delgado Airport', 38469, 9082, 374, 1, 11, 180, 'Lisbon'),
    (17, 17, 'LPPR', 'OPO', 'Porto Francisco Sa Carneiro Airport', 41149, 8409, 228, 1, 11, 180, 'Porto'),
    (18, 18, 'LPMA', 'FNC', 'Madeira Airport', 32419, 16465, 192, 1, 12, 180, 'Funchal'),
    (19, 19, 'SBGR', 'GRU', 'Sao Paulo/Guarulhos International Airport', -23261, 46284, 2459, 1, 13, 32, 'Sao Paulo'),
    (20, 20, 'YSSY', 'SYD', 'Sydney Kingsford Smith Airport', -33568, -151106, 21, 1, 14, 14, 'Sydney'),
    (21, 21, 'YMML', 'MEL', 'Melbourne Airport', -37404, -144506, 434, 1, 15, 14, 'Melbourne'),
    (22, 22, 'EIDW', 'DUB', 'Dublin Airport', 53253, 6162, 242, 1, 16, 108, 'Dublin'),
    (23, 23, 'LGAV', 'ATH', 'Athens International Airport Eleftherios Venizelos', 37562, -23567, 308, 1, 17, 87, 'Athens'),
    (24, 24, 'LLBG', 'TLV', 'Ben Gurion Airport', 32007, -34532, 135, 1, 18, 110, 'Tel Aviv'),
    (25, 25, 'EKCH', 'CPH', 'Copenhagen Airport Kastrup', 55371, -12394, 17, 1, 19, 61, 'Copenhagen'),
    (26, 26, 'ENGM', 'OSL', 'Oslo Airport Gardermoen', 60116, -11060, 681, 1, 20, 167, 'Oslo'),
    (27, 27, 'ESSA', 'ARN', 'Stockholm Arlanda Airport', 59391, -17551, 137, 1, 21, 217, 'Stockholm'),
    (28, 28, 'EFHK', 'HEL', 'Helsinki-Vantaa Airport', 60190, -24578, 179, 1, 22, 76, 'Helsinki'),
    (29, 29, 'LTFM', 'IST', 'Istanbul Airport', 41157, -28445, 325, 1, 23, 230, 'Istanbul'),
    (30, 30, 'LTAI', 'AYT', 'Antalya Airport', 36539, -30480, 177, 1, 23, 230, 'Antalya'),
    (31, 31, 'UAAA', 'ALA', 'Almaty International Airport', 43211, -77024, 2234, 1, 24, 116, 'Almaty'),
    (32, 32, 'CYUL', 'YUL', 'Montreal-Trudeau International Airport', 45282, 73444, 118, 1, 25, 41, 'Montreal'),
    (33, 33, 'CYYZ', 'YYZ', 'Toronto Pearson International Airport', 43406, 79378, 569, 1, 25, 41, 'Toronto'),
    (34, 34, 'WSSS', 'SIN', 'Singapore Changi Airport', 1210, -103596, 22, 1, 26, 203, 'Singapore'),
    (35, 35, 'VHHH', 'HKG', 'Hong Kong International Airport', 22185, -113549, 28, 1, 27, 101, 'Hong Kong'),
    (36, 36, 'RJAA', 'NRT', 'Narita International Airport', 35459, -140232, 141, 1, 28, 113, 'Tokyo'),
    (37, 37, 'FAOR', 'JNB', 'O. R. Tambo International Airport', -26084, -28148, 5558, 1, 29, 209, 'Johannesburg'),
    (38, 38, 'LROP', 'OTP', 'Bucharest Henri Coanda International Airport', 44343, -26051, 314, 1, 30, 184, 'Bucharest'),
    (39, 39, 'EKVG', 'FAE', 'Vagar Airport', 62038, 7166, 280, 1, 31, 74, 'Vagar'),
    (40, 40, 'BIKF', 'KEF', 'Keflavik International Airport', 63591, 22363, 171, 1, 32, 103, 'Keflavik'),
    (41, 41, 'ENSB', 'LYR', 'Svalbard Airport Longyear', 78148, -15279, 88, 1, 33, 216, 'Longyearbyen'),
    (42, 42, 'SAEZ', 'EZE', 'Ministro Pistarini International Airport', -34493, 58321, 67, 1, 34, 11, 'Buenos Aires'),
    (43, 43, 'NZAA', 'AKL', 'Auckland Airport', -37005, -174475, 23, 1, 35, 159, 'Auckland'),
    (44, 44, 'VIDP', 'DEL', 'Indira Gandhi International Airport', 28340, -77062, 777, 1, 36, 104, 'New Delhi');
