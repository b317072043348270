-- The bundled database: src/main/assets/db_audiobook_v3.sqlite is made from this file (see README).
-- Columns are what DatabaseHandler reads and writes; type is the category id (1 Short Stories,
-- 2 Adventure); like_book 1 marks a downloaded book.
CREATE TABLE book (id_book INTEGER PRIMARY KEY, title TEXT, image TEXT, author TEXT, num_chapter TEXT,
    like_book TEXT, type TEXT, descript TEXT, download TEXT);
CREATE TABLE chapter (id_book TEXT, id_chapter TEXT, name_chapter TEXT, url_audio TEXT, url_text TEXT);
CREATE TABLE download (id_book TEXT, chapter_name TEXT, chapter_audio TEXT, chapter_text TEXT);
CREATE TABLE Setting (id INTEGER PRIMARY KEY, switch TEXT, time TEXT, hour TEXT, min TEXT, second TEXT);

INSERT INTO Setting VALUES (1, '0', '30', '0', '0', '0');

INSERT INTO book VALUES
 (1, 'The Lantern Keeper', 'http://legacy-books.example/library/img/1.jpg', 'Mara Hollis', '3', '0', '1',
  'An old keeper lights the harbour lamps one last winter.', '0'),
 (2, 'A Garden in Winter', 'http://books-host.example/list/img/2.jpg', 'Tom Reed', '2', '0', '1',
  'Two neighbours share a frozen garden and a warm kitchen.', '0'),
 (3, 'The Salt Road', 'http://legacy-books.example/library/img/3.jpg', 'Ines Calder', '2', '0', '2',
  'A young trader crosses the white desert with one stubborn camel.', '0'),
 (4, 'Beyond the Pine Ridge', 'http://books-host.example/list/img/4.jpg', '', '2', '0', '2',
  'Three friends follow a lost map into the hills.', '0');

INSERT INTO chapter VALUES
 ('1', '1', '"Chapter 1: The Last Oil"', 'http://books-host.example/list/audio/1_1.mp3',
  '<p>Every evening Ada climbed the stone steps with a can of oil. The lamps on the harbour wall were older than the town.</p>'),
 ('1', '2', '"Chapter 2: The Storm"', '"http://books-host.example/list/audio/1_2.mp3 "',
  '<p>The storm came from the north. Ada held the door shut with her back and counted the ships by their bells.</p>'),
 ('1', '3', '"Chapter 3: Morning"', 'http://books-host.example/list/audio/1_3.mp3',
  '<p>When the sea was calm again, a boy knocked on her door and asked if he could learn to light the lamps.</p>'),
 ('2', '1', 'Chapter 1: Frost', 'http://books-host.example/list/audio/2_1.mp3',
  '<p>Leo found his roses white with frost. Across the fence, Mrs. Park was already boiling water for tea.</p>'),
 ('2', '2', 'Chapter 2: Soup', 'http://books-host.example/list/audio/2_2.mp3',
  '<p>They made soup from the last carrots and planned the spring beds on the back of an envelope.</p>'),
 ('3', '1', 'Chapter 1: The Camel', 'http://books-host.example/list/audio/3_1.mp3',
  '<p>Samir bought the cheapest camel in the market. It bit his hat on the first day and his map on the second.</p>'),
 ('3', '2', 'Chapter 2: The Well', 'http://books-host.example/list/audio/3_2.mp3',
  '<p>On the ninth day the camel stopped, turned east and walked until they found a well no map had shown.</p>'),
 ('4', '1', 'Chapter 1: The Map', 'http://books-host.example/list/audio/4_1.mp3',
  '<p>The map was drawn on the inside of a cereal box. Nobody knew who had drawn it, but the hills were right.</p>'),
 ('4', '2', 'Chapter 2: The Cabin', 'http://books-host.example/list/audio/4_2.mp3',
  '<p>Behind the ridge stood a cabin with a full woodpile and a note: take what you need, leave a story.</p>');
