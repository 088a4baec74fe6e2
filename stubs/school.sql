-- Schema and seed data of the stand-in school server (stubs/school_server.py loads it into a
-- fresh SQLite database at every start). Column names follow the JSON keys the app reads.
--
-- Seed logins (school 5, current session 10 "2026-27"):
--   staff log in with their mobile number or e-mail address
--     9000000001 / admin123   Anita Sharma, Principal, type A
--     9000000002 / teach123   Ravi Kumar, Class Teacher, type T, class teacher of I-A
--     9000000003 / clerk123   Meena Gupta, Accountant, type C
--     9000000004 / teach456   Suresh Verma, Teacher, type T, class teacher of II-A
--   students log in with their admission number; password "stud" + admission number
--     1001 / stud1001         Aarav Singh, I-A (1001..1003 I-A, 1004..1005 I-B,
--                             1006..1007 II-A, 1008 II-B, 1009 III-A)
--
-- Dates the app formats from seconds, or that the server compares, are INTEGER Unix seconds
-- (12:00 UTC of the day); dates the app only shows and sends back are TEXT dd-MM-yyyy.

CREATE TABLE school (
    school_id INTEGER PRIMARY KEY,
    school_title TEXT NOT NULL
);

-- session_status 'Y' marks the current session
CREATE TABLE school_session (
    session_id INTEGER PRIMARY KEY,
    school_id INTEGER NOT NULL,
    session_title TEXT NOT NULL,
    session_status TEXT NOT NULL DEFAULT 'N'
);

CREATE TABLE class (
    class_id INTEGER PRIMARY KEY,
    session_id INTEGER NOT NULL,
    school_id INTEGER NOT NULL,
    class_title TEXT NOT NULL
);

CREATE TABLE section (
    section_id INTEGER PRIMARY KEY,
    class_id INTEGER NOT NULL,
    section_title TEXT NOT NULL
);

CREATE TABLE subject (
    subject_id INTEGER PRIMARY KEY,
    session_id INTEGER NOT NULL,
    school_id INTEGER NOT NULL,
    subject_name TEXT NOT NULL
);

-- staff users; class_id/section_id name the class of a class teacher
CREATE TABLE school_user (
    school_user_id INTEGER PRIMARY KEY,
    school_id INTEGER NOT NULL,
    school_user_name TEXT NOT NULL,
    school_user_mobile TEXT NOT NULL DEFAULT '',
    school_user_email TEXT NOT NULL DEFAULT '',
    school_user_pass TEXT NOT NULL DEFAULT '',
    school_user_designation TEXT NOT NULL DEFAULT '',
    school_user_type TEXT NOT NULL DEFAULT 'T',
    school_user_status TEXT NOT NULL DEFAULT 'Y',
    class_id INTEGER,
    section_id INTEGER,
    school_user_date TEXT NOT NULL DEFAULT ''
);

CREATE TABLE student (
    student_id INTEGER PRIMARY KEY,
    school_id INTEGER NOT NULL,
    session_id INTEGER NOT NULL,
    class_id INTEGER NOT NULL,
    section_id INTEGER NOT NULL,
    student_name TEXT NOT NULL,
    student_rollno TEXT NOT NULL DEFAULT '',
    student_enroll_no TEXT NOT NULL DEFAULT '',
    student_dob TEXT NOT NULL DEFAULT '',
    student_fname TEXT NOT NULL DEFAULT '',
    student_mname TEXT NOT NULL DEFAULT '',
    student_adhar TEXT NOT NULL DEFAULT '',
    student_f_mobile TEXT NOT NULL DEFAULT '',
    student_add1 TEXT NOT NULL DEFAULT '',
    student_pass TEXT NOT NULL DEFAULT '',
    student_status TEXT NOT NULL DEFAULT 'Y',
    student_date TEXT NOT NULL DEFAULT ''
);

CREATE TABLE circular (
    circular_id INTEGER PRIMARY KEY,
    session_id INTEGER NOT NULL,
    school_id INTEGER NOT NULL,
    circular_date TEXT NOT NULL DEFAULT '',
    circular_no TEXT NOT NULL DEFAULT '',
    circular_subject TEXT NOT NULL DEFAULT '',
    circular_detail TEXT NOT NULL DEFAULT '',
    upload_file TEXT NOT NULL DEFAULT '',
    created_by INTEGER
);

CREATE TABLE calendar (
    calendar_id INTEGER PRIMARY KEY,
    session_id INTEGER NOT NULL,
    school_id INTEGER NOT NULL,
    datefrom TEXT NOT NULL DEFAULT '',
    dateto TEXT NOT NULL DEFAULT '',
    description TEXT NOT NULL DEFAULT '',
    remarks TEXT NOT NULL DEFAULT '',
    created_by INTEGER
);

CREATE TABLE gallery (
    gallery_id INTEGER PRIMARY KEY,
    school_id INTEGER NOT NULL,
    gallery_date INTEGER NOT NULL,
    gallery_no TEXT NOT NULL DEFAULT '',
    gallery_subject TEXT NOT NULL DEFAULT '',
    gallery_detail TEXT NOT NULL DEFAULT ''
);

-- the gallery's images, served from stubs/files/siteManager/gallery/<file_name>
CREATE TABLE gallery_file (
    file_id INTEGER PRIMARY KEY,
    gallery_id INTEGER NOT NULL,
    file_name TEXT NOT NULL
);

CREATE TABLE homework (
    homework_id INTEGER PRIMARY KEY,
    session_id INTEGER NOT NULL,
    school_id INTEGER NOT NULL,
    class_id INTEGER NOT NULL,
    section_id INTEGER NOT NULL,
    subject_id INTEGER NOT NULL,
    staff_id INTEGER,
    homework_date INTEGER NOT NULL,
    homework_detail TEXT NOT NULL DEFAULT '',
    upload_file TEXT NOT NULL DEFAULT ''
);

-- day_no 1 = Monday .. 6 = Saturday
CREATE TABLE timetable (
    period_id INTEGER PRIMARY KEY,
    session_id INTEGER NOT NULL,
    school_id INTEGER NOT NULL,
    class_id INTEGER NOT NULL,
    section_id INTEGER NOT NULL,
    day_no INTEGER NOT NULL,
    period_no INTEGER NOT NULL,
    time_from TEXT NOT NULL DEFAULT '',
    time_to TEXT NOT NULL DEFAULT '',
    subject_id INTEGER NOT NULL,
    staff_id INTEGER NOT NULL
);

-- leave_status: Pending, Approved or Rejected
CREATE TABLE student_leave (
    leave_id INTEGER PRIMARY KEY,
    session_id INTEGER NOT NULL,
    school_id INTEGER NOT NULL,
    student_id INTEGER NOT NULL,
    class_id INTEGER NOT NULL,
    section_id INTEGER NOT NULL,
    datefrom TEXT NOT NULL DEFAULT '',
    dateto TEXT NOT NULL DEFAULT '',
    reason TEXT NOT NULL DEFAULT '',
    leave_status TEXT NOT NULL DEFAULT 'Pending'
);

CREATE TABLE staff_leave (
    leave_id INTEGER PRIMARY KEY,
    session_id INTEGER NOT NULL,
    school_id INTEGER NOT NULL,
    staff_id INTEGER NOT NULL,
    datefrom TEXT NOT NULL DEFAULT '',
    dateto TEXT NOT NULL DEFAULT '',
    reason TEXT NOT NULL DEFAULT '',
    leave_status TEXT NOT NULL DEFAULT 'Pending'
);

-- one row per student and day; attendance_status as the app sends it (Present, Absent, Leave)
CREATE TABLE attendance (
    attendance_id INTEGER PRIMARY KEY,
    session_id INTEGER NOT NULL,
    school_id INTEGER NOT NULL,
    student_id INTEGER NOT NULL,
    class_id INTEGER NOT NULL,
    section_id INTEGER NOT NULL,
    attendance_date INTEGER NOT NULL,
    attendance_status TEXT NOT NULL DEFAULT '',
    staff_id INTEGER,
    UNIQUE (student_id, attendance_date)
);

-- term 1 is the HALF YEARLY exam, term 2 the ANNUAL one
CREATE TABLE exam (
    exam_id INTEGER PRIMARY KEY,
    exam_name TEXT NOT NULL,
    term INTEGER NOT NULL
);

-- marks as the app sends them (strings, "" when not entered)
CREATE TABLE exam_marks (
    marks_id INTEGER PRIMARY KEY,
    session_id INTEGER NOT NULL,
    school_id INTEGER NOT NULL,
    student_id INTEGER NOT NULL,
    class_id INTEGER NOT NULL,
    section_id INTEGER NOT NULL,
    subject_id INTEGER NOT NULL,
    term INTEGER NOT NULL,
    ptmarks TEXT NOT NULL DEFAULT '',
    nbmarks TEXT NOT NULL DEFAULT '',
    semarks TEXT NOT NULL DEFAULT '',
    wrmarks TEXT NOT NULL DEFAULT '',
    totalmarks TEXT NOT NULL DEFAULT '',
    staff_id INTEGER,
    UNIQUE (session_id, student_id, subject_id, term)
);

-- a published result of one exam for one class
CREATE TABLE result (
    result_id INTEGER PRIMARY KEY,
    session_id INTEGER NOT NULL,
    school_id INTEGER NOT NULL,
    class_id INTEGER NOT NULL,
    exam_id INTEGER NOT NULL,
    result_date TEXT NOT NULL DEFAULT ''
);

-- one fee invoice per student and month. Unpaid: fee_receipt_amount '' and
-- fee_receipt_trans_date 0; recording a receipt sets the amount paid, the receipt number
-- (fee_receipt_trans_id) and the receipt date (Unix seconds).
CREATE TABLE fee_receipt (
    fee_receipt_id INTEGER PRIMARY KEY,
    session_id INTEGER NOT NULL,
    school_id INTEGER NOT NULL,
    student_id INTEGER NOT NULL,
    class_id INTEGER NOT NULL,
    section_id INTEGER NOT NULL,
    fee_receipt_no TEXT NOT NULL DEFAULT '',
    fee_receipt_date INTEGER NOT NULL,
    fee_month TEXT NOT NULL DEFAULT '',
    fee_year TEXT NOT NULL DEFAULT '',
    fee_receipt_tot TEXT NOT NULL DEFAULT '',
    fee_receipt_amount TEXT NOT NULL DEFAULT '',
    fee_receipt_trans_id TEXT NOT NULL DEFAULT '',
    fee_receipt_trans_date INTEGER NOT NULL DEFAULT 0,
    staff_id INTEGER
);

-- ---------------------------------------------------------------------------------------------
-- Seed data

INSERT INTO school VALUES (5, 'Green Valley Public School');

INSERT INTO school_session VALUES
    (8, 5, '2024-25', 'N'),
    (9, 5, '2025-26', 'N'),
    (10, 5, '2026-27', 'Y');

INSERT INTO class VALUES (1, 10, 5, 'I'), (2, 10, 5, 'II'), (3, 10, 5, 'III');

INSERT INTO section VALUES (1, 1, 'A'), (2, 1, 'B'), (3, 2, 'A'), (4, 2, 'B'), (5, 3, 'A');

INSERT INTO subject VALUES
    (1, 10, 5, 'English'), (2, 10, 5, 'Hindi'), (3, 10, 5, 'Mathematics'), (4, 10, 5, 'Science');

INSERT INTO school_user VALUES
    (1, 5, 'Anita Sharma', '9000000001', 'anita@greenvalley.example', 'admin123', 'Principal', 'A', 'Y', NULL, NULL, '01-04-2020'),
    (2, 5, 'Ravi Kumar', '9000000002', 'ravi@greenvalley.example', 'teach123', 'Class Teacher', 'T', 'Y', 1, 1, '01-04-2021'),
    (3, 5, 'Meena Gupta', '9000000003', 'meena@greenvalley.example', 'clerk123', 'Accountant', 'C', 'Y', NULL, NULL, '01-04-2022'),
    (4, 5, 'Suresh Verma', '9000000004', 'suresh@greenvalley.example', 'teach456', 'Teacher', 'T', 'Y', 2, 3, '01-04-2023');

INSERT INTO student VALUES
    (101, 5, 10, 1, 1, 'Aarav Singh', '1', '1001', '12-05-2019', 'Vikram Singh', 'Pooja Singh', '123412341001', '9100000001', '12 Park Road', 'stud1001', 'Y', '01-04-2024'),
    (102, 5, 10, 1, 1, 'Diya Patel', '2', '1002', '03-08-2019', 'Nilesh Patel', 'Kavita Patel', '123412341002', '9100000002', '4 Lake View', 'stud1002', 'Y', '01-04-2024'),
    (103, 5, 10, 1, 1, 'Kabir Khan', '3', '1003', '21-01-2019', 'Imran Khan', 'Sana Khan', '123412341003', '9100000003', '9 Hill Street', 'stud1003', 'Y', '01-04-2024'),
    (104, 5, 10, 1, 2, 'Isha Rao', '1', '1004', '30-09-2019', 'Prakash Rao', 'Lata Rao', '123412341004', '9100000004', '7 Temple Lane', 'stud1004', 'Y', '01-04-2024'),
    (105, 5, 10, 1, 2, 'Rohan Das', '2', '1005', '14-02-2019', 'Amit Das', 'Rina Das', '123412341005', '9100000005', '22 Station Road', 'stud1005', 'Y', '01-04-2024'),
    (106, 5, 10, 2, 3, 'Sara Thomas', '1', '1006', '05-06-2018', 'George Thomas', 'Mary Thomas', '123412341006', '9100000006', '3 Church Street', 'stud1006', 'Y', '01-04-2023'),
    (107, 5, 10, 2, 3, 'Vivaan Mehta', '2', '1007', '18-11-2018', 'Rajesh Mehta', 'Neha Mehta', '123412341007', '9100000007', '15 Market Road', 'stud1007', 'Y', '01-04-2023'),
    (108, 5, 10, 2, 4, 'Anaya Iyer', '1', '1008', '27-03-2018', 'Krishnan Iyer', 'Lakshmi Iyer', '123412341008', '9100000008', '8 Garden Colony', 'stud1008', 'Y', '01-04-2023'),
    (109, 5, 10, 3, 5, 'Arjun Nair', '1', '1009', '09-07-2017', 'Mohan Nair', 'Divya Nair', '123412341009', '9100000009', '6 River Side', 'stud1009', 'Y', '01-04-2022');

INSERT INTO circular VALUES
    (1, 10, 5, '01-12-2026', 'CIR/2026/01', 'Winter vacation', 'The school stays closed from 25-12-2026 to 05-01-2027.', 'circular_1.pdf', 1),
    (2, 10, 5, '10-12-2026', 'CIR/2026/02', 'Parent teacher meeting', 'The meeting is on 19-12-2026 from 9 am to 12 noon.', '', 1);

INSERT INTO calendar VALUES
    (1, 10, 5, '15-08-2026', '15-08-2026', 'Independence Day', 'Flag hoisting at 8 am', 1),
    (2, 10, 5, '25-12-2026', '05-01-2027', 'Winter vacation', 'School closed', 1);

INSERT INTO gallery VALUES
    (1, 5, 1795176000, 'G-01', 'Annual Day', 'Annual day celebrations'),
    (2, 5, 1790942400, 'G-02', 'Gandhi Jayanti', 'Prayer meeting');

INSERT INTO gallery_file VALUES (1, 1, 'annual_day_1.png'), (2, 1, 'annual_day_2.png');

INSERT INTO homework VALUES
    (1, 10, 5, 1, 1, 1, 2, 1797336000, 'Write ten sentences about winter.', 'homework_1.pdf'),
    (2, 10, 5, 1, 1, 3, 2, 1797422400, 'Learn the tables of 2 and 3.', '');

INSERT INTO timetable VALUES
    (1, 10, 5, 1, 1, 1, 1, '08:00', '08:40', 1, 2),
    (2, 10, 5, 1, 1, 1, 2, '08:40', '09:20', 3, 2),
    (3, 10, 5, 1, 1, 1, 3, '09:20', '10:00', 2, 4),
    (4, 10, 5, 1, 1, 2, 1, '08:00', '08:40', 4, 4),
    (5, 10, 5, 1, 1, 2, 2, '08:40', '09:20', 1, 2),
    (6, 10, 5, 2, 3, 1, 1, '08:00', '08:40', 2, 4),
    (7, 10, 5, 2, 3, 1, 3, '09:20', '10:00', 3, 2),
    (8, 10, 5, 2, 3, 2, 2, '08:40', '09:20', 4, 4);

INSERT INTO student_leave VALUES
    (1, 10, 5, 102, 1, 1, '22-12-2026', '23-12-2026', 'Sick', 'Pending');

INSERT INTO staff_leave VALUES
    (1, 10, 5, 2, '24-12-2026', '24-12-2026', 'Personal work', 'Pending');

INSERT INTO exam VALUES (1, 'HALF YEARLY', 1), (2, 'ANNUAL', 2);

INSERT INTO exam_marks VALUES
    (1, 10, 5, 101, 1, 1, 3, 1, '9', '5', '4', '72', '90', 2),
    (2, 10, 5, 102, 1, 1, 3, 1, '8', '4', '5', '65', '82', 2),
    (3, 10, 5, 103, 1, 1, 3, 1, '7', '5', '3', '58', '73', 2);

INSERT INTO result VALUES
    (1, 10, 5, 1, 1, '30-10-2026'),
    (2, 10, 5, 2, 1, '30-10-2026');

INSERT INTO fee_receipt VALUES
    (1, 10, 5, 101, 1, 1, 'F-1', 1793534400, 'NOV', '2026', '1500', '1500', '101', 1794312000, 3),
    (2, 10, 5, 101, 1, 1, 'F-2', 1796126400, 'DEC', '2026', '1500', '', '', 0, NULL),
    (3, 10, 5, 102, 1, 1, 'F-3', 1796126400, 'DEC', '2026', '1500', '', '', 0, NULL);

-- the ANNUAL result of class I
INSERT INTO result VALUES (3, 10, 5, 1, 2, '31-03-2027');
