CREATE TABLE IF NOT EXISTS eb_bcx_performance_report (
    id BIGINT PRIMARY KEY,
    belong_id BIGINT,
    belong_type INT,
    order_id INT,
    order_no VARCHAR(64),
    order_user_id INT,
    order_time DATETIME,
    order_detail_id INT,
    product_id INT,
    product_name VARCHAR(255),
    attr_value_id INT,
    sku VARCHAR(255),
    pay_price DECIMAL(12, 2),
    pay_price_calculate DECIMAL(12, 2),
    brokerage_config_type INT,
    brokerage_config_snapshot TEXT,
    is_serve INT DEFAULT 0,
    brokerage_type INT,
    brokerage_ratio DECIMAL(12, 2),
    brokerage_calculate_ratio DECIMAL(12, 2),
    brokerage_price DECIMAL(12, 2),
    brokerage_price_total DECIMAL(12, 2),
    can_refund_price DECIMAL(12, 2),
    settle_status INT,
    un_freeze_time DATETIME,
    separate_account_status INT DEFAULT 0,
    settle_bill_id BIGINT,
    settle_id BIGINT,
    settle_time DATETIME,
    pay_way INT,
    refund_order_id INT,
    refund_order_no VARCHAR(64),
    refund_order_info_id INT,
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_order_no (order_no),
    KEY idx_order_detail_id (order_detail_id),
    KEY idx_settle_bill_id (settle_bill_id),
    KEY idx_settle_id (settle_id)
);

CREATE TABLE IF NOT EXISTS eb_bcx_settle_bill (
    id BIGINT PRIMARY KEY,
    belong_id BIGINT,
    belong_type INT,
    fxs_settle_bill_id BIGINT,
    bill_period VARCHAR(7),
    order_count INT,
    order_total_price DECIMAL(12, 2),
    brokerage_total_price DECIMAL(12, 2),
    brokerage_settle_total_price DECIMAL(12, 2),
    settle_status INT,
    create_time DATETIME,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS eb_bcx_settle (
    id BIGINT PRIMARY KEY,
    settle_bill_id BIGINT,
    belong_id BIGINT,
    fxs_settle_id BIGINT,
    belong_type INT,
    bill_period VARCHAR(7),
    settle_no VARCHAR(32),
    report_count INT,
    total_price DECIMAL(12, 2),
    brokerage_total_price DECIMAL(12, 2),
    brokerage_settled_price DECIMAL(12, 2),
    brokerage_not_settled_price DECIMAL(12, 2),
    settle_status INT,
    pay_way INT,
    settle_time DATETIME,
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_settle_no (settle_no)
);

CREATE TABLE IF NOT EXISTS eb_bcx_settle_attachments (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    settle_id BIGINT,
    url VARCHAR(512)
);

CREATE TABLE IF NOT EXISTS eb_bcx_department (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    bcx_id VARCHAR(64),
    name VARCHAR(255),
    parent_id BIGINT
);

CREATE TABLE IF NOT EXISTS eb_bcx_department_member (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    bcx_id VARCHAR(64),
    name VARCHAR(255),
    department_id BIGINT
);

CREATE TABLE IF NOT EXISTS eb_bcx_department_member_serve (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    bcx_id VARCHAR(64),
    department_bcx_id VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS eb_bcx_brokerage_config (
    id INT AUTO_INCREMENT PRIMARY KEY,
    belong_type INT,
    belong_id BIGINT,
    channel_type INT,
    product_id INT,
    type INT,
    ratio DECIMAL(12, 2),
    service_ratio DECIMAL(12, 2),
    calculate_ratio DECIMAL(12, 2) NOT NULL DEFAULT 100
);

CREATE TABLE IF NOT EXISTS eb_bcx_pay_offline (
    id INT AUTO_INCREMENT PRIMARY KEY,
    order_no VARCHAR(64),
    amount DECIMAL(12, 2),
    status INT,
    create_time DATETIME
);

CREATE TABLE IF NOT EXISTS eb_user_brokerage_record (
    id INT AUTO_INCREMENT PRIMARY KEY,
    uid INT,
    link_id VARCHAR(64),
    link_type VARCHAR(32),
    type INT,
    title VARCHAR(255),
    price DECIMAL(12, 2),
    status INT,
    create_time DATETIME,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS eb_refund_order (
    id INT AUTO_INCREMENT PRIMARY KEY,
    refund_order_no VARCHAR(64),
    order_no VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS eb_refund_order_info (
    id INT AUTO_INCREMENT PRIMARY KEY,
    refund_order_no VARCHAR(64),
    order_detail_id INT,
    refund_price DECIMAL(12, 2),
    brokerage_status INT DEFAULT 0
);
