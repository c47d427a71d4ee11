-- The title database that H2Manager reads; alternativeTitles holds titles separated by " | ".
CREATE TABLE IF NOT EXISTS AnimeMetadata (
    zenbuID INT PRIMARY KEY,
    title VARCHAR,
    alternativeTitles VARCHAR,
    totalUnits INT
);
