-- user.sqlite (DbUserHelper): the roster the app stores, and the interests a profile can pick.
-- The events columns follow EventsDataAccess.PROJECTION (getFirstRecord reads SELECT * by it).
CREATE TABLE events (
    eventID TEXT UNIQUE,
    eventCode TEXT,
    startUTC INTEGER,
    year INTEGER,
    month INTEGER,
    eventDescription TEXT,
    totalTime INTEGER,
    distance INTEGER,
    departure TEXT,
    destination TEXT,
    notes TEXT,
    endUTC INTEGER,
    actOut INTEGER,
    actIn INTEGER,
    blockTime INTEGER,
    actOff INTEGER,
    actOn INTEGER,
    flightTime INTEGER,
    paidPerType REAL,
    amountPerHour REAL,
    extraPerHour REAL,
    flightPay REAL,
    crew TEXT,
    startBase INTEGER,
    endBase INTEGER,
    awaitSync INTEGER,
    enrollID TEXT,
    dutyType INTEGER,
    calendarID INTEGER,
    startLocal INTEGER,
    endLocal INTEGER
);
CREATE TABLE likes (id INTEGER PRIMARY KEY, name TEXT);
INSERT INTO likes (id, name) VALUES (1, 'Aviation'), (2, 'Cooking'), (3, 'Cycling'), (4, 'Hiking'),
    (5, 'Languages'), (6, 'Music'), (7, 'Photography'), (8, 'Reading'), (9, 'Running'), (10, 'Travel');
