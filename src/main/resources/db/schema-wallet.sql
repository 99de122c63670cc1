CREATE TABLE IF NOT EXISTS eb_huifu_wallet (
    id INT AUTO_INCREMENT PRIMARY KEY,
    uni_id VARCHAR(64),
    is_complete_open VARCHAR(2),
    open_time DATETIME,
    pay_channel VARCHAR(16),
    create_time DATETIME,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS eb_huifu_wallet_process (
    id INT AUTO_INCREMENT PRIMARY KEY,
    uni_id VARCHAR(64),
    step INT,
    is_complete VARCHAR(2),
    description VARCHAR(64),
    pay_channel VARCHAR(16),
    create_time DATETIME,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS eb_huifu_wallet_account (
    id INT AUTO_INCREMENT PRIMARY KEY,
    uni_id VARCHAR(64),
    wallet_account_no VARCHAR(64),
    pay_channel VARCHAR(16),
    com_name VARCHAR(255),
    short_name VARCHAR(255),
    hf_com_type VARCHAR(16),
    com_cer_no VARCHAR(64),
    contact_name VARCHAR(64),
    contact_phone VARCHAR(32),
    license_validity_type VARCHAR(8),
    license_begin_date VARCHAR(16),
    license_end_date VARCHAR(16),
    reg_prov_id VARCHAR(16),
    reg_area_id VARCHAR(16),
    reg_district_id VARCHAR(16),
    reg_address VARCHAR(255),
    legal_rep_name VARCHAR(64),
    idcard_type VARCHAR(8),
    idcard_no VARCHAR(32),
    legal_cert_validity_type VARCHAR(8),
    legal_cert_begin_date VARCHAR(16),
    legal_cert_end_date VARCHAR(16),
    acct_stat VARCHAR(8),
    frozen_amount DECIMAL(16, 2) NOT NULL DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_uni_id (uni_id),
    KEY idx_wallet_account_no (wallet_account_no)
);

CREATE TABLE IF NOT EXISTS eb_huifu_wallet_busi (
    id INT AUTO_INCREMENT PRIMARY KEY,
    account_id INT,
    uni_id VARCHAR(64),
    card_name VARCHAR(255),
    card_no VARCHAR(64),
    card_type VARCHAR(8),
    cash_type VARCHAR(16),
    prov_id VARCHAR(16),
    area_id VARCHAR(16),
    bank_code VARCHAR(16),
    branch_code VARCHAR(32),
    branch_name VARCHAR(255),
    mp VARCHAR(32),
    req_seq_id VARCHAR(64),
    token_no VARCHAR(64),
    pay_channel VARCHAR(16),
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_account_id (account_id)
);

CREATE TABLE IF NOT EXISTS eb_huifu_wallet_account_detail (
    id INT AUTO_INCREMENT PRIMARY KEY,
    uni_id VARCHAR(64),
    wallet_account_no VARCHAR(64),
    trade_date VARCHAR(32),
    trade_flow_no VARCHAR(64),
    flow_no VARCHAR(64),
    accounts_deal_type VARCHAR(32),
    accounts_deal_date VARCHAR(32),
    amount VARCHAR(32),
    balance VARCHAR(32),
    direction VARCHAR(8),
    hand_status VARCHAR(16),
    trade_type VARCHAR(32),
    create_date VARCHAR(32),
    service_type VARCHAR(8),
    account_in VARCHAR(64),
    account_out VARCHAR(64),
    account_in_name VARCHAR(255),
    account_out_name VARCHAR(255),
    memo VARCHAR(255),
    pay_channel VARCHAR(16),
    KEY idx_trade_flow_no (trade_flow_no)
);

CREATE TABLE IF NOT EXISTS eb_huifu_wallet_trade (
    id INT AUTO_INCREMENT PRIMARY KEY,
    uni_id VARCHAR(64),
    hf_seq_id VARCHAR(64),
    req_seq_id VARCHAR(64),
    income_account_no VARCHAR(64),
    expend_account_no VARCHAR(64),
    amount DECIMAL(16, 2),
    good_desc VARCHAR(255),
    remark VARCHAR(255),
    error_msg VARCHAR(255),
    trade_status VARCHAR(2),
    trade_type VARCHAR(2),
    business_code VARCHAR(32),
    business_partner_seq VARCHAR(128),
    trans_finish_time VARCHAR(32),
    order_no VARCHAR(64),
    pay_channel VARCHAR(16),
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_hf_seq_id (hf_seq_id),
    KEY idx_business_partner_seq (business_partner_seq)
);

CREATE TABLE IF NOT EXISTS eb_huifu_wallet_reconciliation (
    trade_serial_no VARCHAR(64) PRIMARY KEY,
    merchant_no VARCHAR(64),
    request_serial_no VARCHAR(64),
    trade_amount DECIMAL(16, 2),
    trade_status VARCHAR(32),
    bank_trade_type VARCHAR(64),
    trade_start_time VARCHAR(32),
    trade_end_time VARCHAR(32),
    expend_uni_id VARCHAR(64),
    expend_bank_code VARCHAR(32),
    expend_account_no VARCHAR(64),
    expend_account_name VARCHAR(255),
    income_uni_id VARCHAR(64),
    incomed_bank_code VARCHAR(32),
    income_account_no VARCHAR(64),
    income_account_name VARCHAR(255),
    income_cer_no VARCHAR(64),
    merchant_retain VARCHAR(255),
    remark VARCHAR(255),
    service_charge VARCHAR(32),
    trade_date VARCHAR(8),
    pay_channel VARCHAR(16)
);

CREATE TABLE IF NOT EXISTS eb_huifu_wallet_reconciliation_temp LIKE eb_huifu_wallet_reconciliation;

CREATE TABLE IF NOT EXISTS eb_huifu_wallet_trade_recon (
    id INT AUTO_INCREMENT PRIMARY KEY,
    trade_serial_no VARCHAR(64),
    request_serial_no VARCHAR(64),
    trade_type VARCHAR(32),
    trade_amount VARCHAR(32),
    service_charge VARCHAR(32),
    trade_status VARCHAR(32),
    trade_start_time VARCHAR(32),
    trade_end_time VARCHAR(32),
    create_time DATETIME
);

CREATE TABLE IF NOT EXISTS eb_huifu_wallet_translog (
    id INT AUTO_INCREMENT PRIMARY KEY,
    uni_id VARCHAR(64),
    trans_id VARCHAR(64),
    trans_date VARCHAR(16),
    trans_amt VARCHAR(32),
    trans_stat VARCHAR(16),
    card_no VARCHAR(64),
    card_name VARCHAR(255),
    bank_code VARCHAR(16),
    fee_amt VARCHAR(32),
    remark VARCHAR(255),
    trans_desc VARCHAR(255),
    trans_type VARCHAR(16),
    pay_channel VARCHAR(16),
    create_time DATETIME
);

CREATE TABLE IF NOT EXISTS eb_js_pay_trade (
    id INT AUTO_INCREMENT PRIMARY KEY,
    uni_id VARCHAR(64),
    in_uni_id VARCHAR(64),
    business_code VARCHAR(32),
    business_partner_seq VARCHAR(128),
    old_business_partner_seq VARCHAR(128),
    req_seq_id VARCHAR(64),
    hf_seq_id VARCHAR(64),
    good_desc VARCHAR(255),
    wx_data TEXT,
    alipay_data TEXT,
    pay_info TEXT,
    income_account_no VARCHAR(64),
    outcome_account_no VARCHAR(64),
    remark VARCHAR(255),
    amount DECIMAL(16, 2),
    commission_amount DECIMAL(16, 2),
    trade_type VARCHAR(16),
    trade_status VARCHAR(2),
    trans_finish_time VARCHAR(32),
    create_time DATETIME,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS eb_bank_config (
    id INT AUTO_INCREMENT PRIMARY KEY,
    bank_code VARCHAR(16),
    bank_name VARCHAR(255),
    branch_code VARCHAR(32),
    branch_name VARCHAR(255)
);

-- 钱包的解冻额度按平台订单号计算
ALTER TABLE eb_order ADD COLUMN IF NOT EXISTS plat_order_no VARCHAR(64);
