CREATE TABLE IF NOT EXISTS eb_ali_pay_info (
    id INT AUTO_INCREMENT PRIMARY KEY,
    out_trade_no VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS eb_ali_pay_callback (
    id INT AUTO_INCREMENT PRIMARY KEY,
    out_trade_no VARCHAR(64),
    content TEXT,
    create_time DATETIME
);

CREATE TABLE IF NOT EXISTS eb_user_visit_record (
    id INT AUTO_INCREMENT PRIMARY KEY,
    uid INT,
    date VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS eb_bcx_channel (
    id INT AUTO_INCREMENT PRIMARY KEY,
    bcx_id VARCHAR(64),
    name VARCHAR(255),
    cooperation_start_time DATETIME,
    cooperation_end_time DATETIME
);

CREATE TABLE IF NOT EXISTS eb_bcx_brokerage_config_region (
    id INT AUTO_INCREMENT PRIMARY KEY,
    config_id INT,
    region_code VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS eb_virtual_order_operate (
    id INT AUTO_INCREMENT PRIMARY KEY,
    operate_no VARCHAR(64),
    virtual_order_no VARCHAR(64),
    mer_id INT,
    uid INT,
    product_id INT,
    product_name VARCHAR(255),
    attr_value_id INT,
    sku VARCHAR(255),
    price DECIMAL(12, 2),
    operate_num INT,
    total_price DECIMAL(12, 2),
    operate_type VARCHAR(16),
    create_time DATETIME,
    update_time DATETIME
);
