-- Stand-in for the source of titles, which no code here has: a small sample, loaded with
-- org.h2.tools.RunScript (mvn exec:java). It can be loaded again: MERGE replaces rows by zenbuID.
RUNSCRIPT FROM 'classpath:schema.sql';
MERGE INTO AnimeMetadata (zenbuID, title, alternativeTitles, totalUnits) KEY (zenbuID) VALUES
    (1, 'Cowboy Bebop', NULL, 26),
    (2, 'Mushishi', 'Mushi-Shi', 26),
    (3, 'Your Name', 'Kimi no Na wa.', 1),
    (4, 'Steins;Gate', 'Steins Gate', 24),
    (5, 'Steins;Gate 0', 'Steins Gate Zero', 23),
    (6, 'Neon Genesis Evangelion', 'Shinseiki Evangelion | Evangelion', 26),
    (7, 'Spirited Away', 'Sen to Chihiro no Kamikakushi', 1),
    (8, 'Fullmetal Alchemist: Brotherhood', 'Hagane no Renkinjutsushi: Fullmetal Alchemist | FMA: Brotherhood', 64);
