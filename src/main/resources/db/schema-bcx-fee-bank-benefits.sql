CREATE TABLE IF NOT EXISTS eb_bcx_platform_fee_config (
    id INT AUTO_INCREMENT PRIMARY KEY,
    level INT,
    mer_id INT,
    product_id INT,
    sku_id INT,
    sell_fee_type INT,
    sell_fee DECIMAL(12, 4),
    sell_fee_priority INT,
    lease_fee_type INT,
    lease_fee DECIMAL(12, 4),
    lease_fee_priority INT,
    instalment_fee_type INT,
    period3_fee DECIMAL(12, 4),
    period6_fee DECIMAL(12, 4),
    period9_fee DECIMAL(12, 4),
    period12_fee DECIMAL(12, 4),
    instalment_fee_priority INT,
    update_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3)
);

CREATE TABLE IF NOT EXISTS eb_bcx_user_bank (
    id BIGINT PRIMARY KEY,
    uid INT,
    bank_name VARCHAR(255),
    bank_card_no VARCHAR(64),
    cardholder VARCHAR(64),
    status INT,
    is_default INT DEFAULT 0,
    create_time DATETIME(3),
    update_time DATETIME(3),
    KEY idx_uid (uid)
);

CREATE TABLE IF NOT EXISTS eb_bcx_product_benefits (
    id INT AUTO_INCREMENT PRIMARY KEY,
    product_id INT,
    product_name VARCHAR(255),
    company_id VARCHAR(64),
    auth_start_time DATETIME,
    auth_end_time DATETIME,
    is_enable_config INT DEFAULT 0,
    brokerage INT DEFAULT 0
);
