CREATE DATABASE IF NOT EXISTS wpdb;

CREATE TABLE IF NOT EXISTS wpdb.data_table (
    doc_name VARCHAR(255),
    doc_type VARCHAR(255),
    doc_data LONGBLOB,
    doc_contents LONGTEXT
);
