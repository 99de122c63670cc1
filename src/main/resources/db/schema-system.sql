CREATE TABLE IF NOT EXISTS eb_system_config (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(128),
    value TEXT
);

CREATE TABLE IF NOT EXISTS eb_common_config (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(128),
    value TEXT
);

CREATE TABLE IF NOT EXISTS eb_transaction_log (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    status VARCHAR(2),
    request TEXT,
    response TEXT,
    pay_channel VARCHAR(16),
    create_time DATETIME
);

CREATE TABLE IF NOT EXISTS eb_task_residual (
    id INT AUTO_INCREMENT PRIMARY KEY,
    method_name VARCHAR(64),
    task_name VARCHAR(64),
    class_name VARCHAR(255),
    param_count INT,
    param_types VARCHAR(255),
    param_values TEXT,
    create_time DATETIME
);
