CREATE TABLE IF NOT EXISTS eb_user (
    id INT AUTO_INCREMENT PRIMARY KEY,
    account VARCHAR(64),
    nickname VARCHAR(255),
    real_name VARCHAR(64),
    user_type INT DEFAULT 0,
    is_promoter TINYINT(1) DEFAULT 0,
    spread_uid INT DEFAULT 0,
    identity_no VARCHAR(64),
    is_logoff TINYINT(1) DEFAULT 0,
    phone VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS eb_order (
    id INT AUTO_INCREMENT PRIMARY KEY,
    order_no VARCHAR(64),
    uid INT,
    mer_id INT,
    status INT DEFAULT 0,
    fapiao_status INT DEFAULT 0,
    pay_price DECIMAL(12, 2),
    biz_type INT,
    region_code VARCHAR(32),
    KEY idx_order_no (order_no)
);

CREATE TABLE IF NOT EXISTS eb_order_detail (
    id INT AUTO_INCREMENT PRIMARY KEY,
    order_no VARCHAR(64),
    product_id INT,
    product_name VARCHAR(255),
    price DECIMAL(12, 2),
    pay_num INT,
    uid INT,
    attr_value_id INT,
    sku VARCHAR(255),
    can_brokerage_price DECIMAL(12, 2),
    brokerage_status INT DEFAULT 0,
    create_time DATETIME,
    KEY idx_order_no (order_no)
);

CREATE TABLE IF NOT EXISTS eb_product (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    category_id INT,
    is_sub TINYINT(1) DEFAULT 0,
    is_brokerage INT DEFAULT 0,
    max_brokerage DECIMAL(12, 2)
);

CREATE TABLE IF NOT EXISTS eb_product_attr_value (
    id INT AUTO_INCREMENT PRIMARY KEY,
    product_id INT,
    type INT DEFAULT 0,
    brokerage INT DEFAULT 0,
    brokerage_two INT DEFAULT 0
);
