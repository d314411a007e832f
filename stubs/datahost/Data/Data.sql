-- Sample lesson data for the data host stand-in; the host builds Data.db from this file.
-- Reading: question/answer by type_id 1-4 (type 4 passages are grouped in tblSubQuestion).
-- Listening: question1/answer1 (conversations) and question2/answer2 (lectures).
CREATE TABLE question (question_id INTEGER PRIMARY KEY, item_id INTEGER, type_id INTEGER, content TEXT);
CREATE TABLE answer (answer_id INTEGER PRIMARY KEY, question_id INTEGER, type_id INTEGER, content TEXT, isCorrect INTEGER);
CREATE TABLE tblSubQuestion (Question_ID INTEGER);
CREATE TABLE question1 (question_id INTEGER PRIMARY KEY, item_id INTEGER, "DESC" TEXT, Audio TEXT, script TEXT, content TEXT);
CREATE TABLE answer1 (answer_id INTEGER PRIMARY KEY, question_id INTEGER, content TEXT, isCorrect INTEGER);
CREATE TABLE question2 (question_id INTEGER PRIMARY KEY, item_id INTEGER, "DESC" TEXT, Audio TEXT, script TEXT, content TEXT);
CREATE TABLE answer2 (answer_id INTEGER PRIMARY KEY, question_id INTEGER, content TEXT, isCorrect INTEGER);
INSERT INTO question VALUES
 (1, 101, 1, 'She <b>_____</b> to school every day.'),
 (2, 101, 1, 'They <b>_____</b> dinner when I called.'),
 (3, 102, 1, 'He has lived here <b>_____</b> 2010.'),
 (4, 103, 1, 'If it rains, we <b>_____</b> at home.'),
 (5, 201, 2, 'The <u>informations</u> <u>were</u> <u>very</u> <u>useful</u>.'),
 (6, 202, 2, 'She <u>don''t</u> <u>like</u> <u>cold</u> <u>weather</u>.'),
 (7, 301, 3, 'The word <b>rapid</b> is closest in meaning to'),
 (8, 302, 3, 'The word <b>vast</b> is closest in meaning to'),
 (9, 401, 4, 'Bees carry pollen from flower to flower. What do bees carry?'),
 (10, 402, 4, 'Glaciers move slowly down valleys. How do glaciers move?');
INSERT INTO answer (question_id, type_id, content, isCorrect) VALUES
 (1, 1, 'go', 0), (1, 1, 'goes', 1), (1, 1, 'going', 0), (1, 1, 'gone', 0),
 (2, 1, 'were having', 1), (2, 1, 'has', 0), (2, 1, 'have had', 0), (2, 1, 'having', 0),
 (3, 1, 'for', 0), (3, 1, 'during', 0), (3, 1, 'since', 1), (3, 1, 'from', 0),
 (4, 1, 'will stay', 1), (4, 1, 'stayed', 0), (4, 1, 'would stay', 0), (4, 1, 'staying', 0),
 (5, 2, 'informations', 1), (5, 2, 'were', 0), (5, 2, 'very', 0), (5, 2, 'useful', 0),
 (6, 2, 'don''t', 1), (6, 2, 'like', 0), (6, 2, 'cold', 0), (6, 2, 'weather', 0),
 (7, 3, 'slow', 0), (7, 3, 'quick', 1), (7, 3, 'calm', 0), (7, 3, 'late', 0),
 (8, 3, 'huge', 1), (8, 3, 'tiny', 0), (8, 3, 'empty', 0), (8, 3, 'narrow', 0),
 (9, 4, 'Water', 0), (9, 4, 'Pollen', 1), (9, 4, 'Seeds', 0), (9, 4, 'Leaves', 0),
 (10, 4, 'Quickly', 0), (10, 4, 'Upwards', 0), (10, 4, 'Slowly', 1), (10, 4, 'Not at all', 0);
INSERT INTO tblSubQuestion VALUES (401), (402);
INSERT INTO question1 VALUES
 (1, 1, 'At the library', 'audio/conv1_tag', 'At the library

Student: Can I borrow this book?
Librarian: Yes, for two weeks.', 'How long can the student keep the book?'),
 (2, 1, 'At the library', 'audio/conv1_tag', '', 'Where does the conversation take place?'),
 (3, 2, 'Course registration', 'audio/conv2_tag', 'Course registration

Student: Is the biology class full?
Advisor: One seat is left.', 'How many seats are left?');
INSERT INTO answer1 (question_id, content, isCorrect) VALUES
 (1, 'One week', 0), (1, 'Two weeks', 1), (1, 'A month', 0), (1, 'A day', 0),
 (2, 'A library', 1), (2, 'A bank', 0), (2, 'A cafe', 0), (2, 'A gym', 0),
 (3, 'None', 0), (3, 'One', 1), (3, 'Two', 0), (3, 'Ten', 0);
INSERT INTO question2 VALUES
 (1, 3, 'Plant biology', 'audio/lect1_tag', 'Plant biology

Professor: Leaves turn sunlight into food.', 'What do leaves turn sunlight into?'),
 (2, 4, 'Early astronomy', 'audio/lect2_tag', 'Early astronomy

Professor: Early sailors used stars to find their way.', 'What did early sailors use stars for?');
INSERT INTO answer2 (question_id, content, isCorrect) VALUES
 (1, 'Water', 0), (1, 'Food', 1), (1, 'Soil', 0), (1, 'Air', 0),
 (2, 'Finding their way', 1), (2, 'Telling stories', 0), (2, 'Fishing', 0), (2, 'Cooking', 0);
