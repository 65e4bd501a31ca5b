-- The otasimulation schema of the relational store (MariaDB).
CREATE DATABASE IF NOT EXISTS `otasimulation`;

CREATE TABLE IF NOT EXISTS `otasimulation`.`candidate_run_results` (
	`result_id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	`assmt_id` VARCHAR(64),
	`candidate_id` VARCHAR(64),
	`session_id` VARCHAR(255),
	`session_start_time` TIMESTAMP(3) NULL,
	`session_stop_time` TIMESTAMP(3) NULL,
	`assmt_sequence_count` INT,
	`candidate_exposure_count` INT,
	`candidate_result_count` INT,
	`initial_theta` DOUBLE,
	`final_theta` DOUBLE,
	`final_sem` DOUBLE,
	`final_scoring_time` INT,
	`final_scoring_time_rest` INT,
	`total_response_time` INT,
	`final_assmt_length` INT,
	`score_available` BOOLEAN,
	`aggregate_score_report` BOOLEAN,
	`aggregate_score_item_count` INT,
	`aggregate_score_raw` INT,
	`aggregate_score_scale` INT,
	`aggregate_score_perf_level` VARCHAR(32),
	`aggregate_score_theta` DOUBLE,
	`aggregate_score_sem` DOUBLE,
	`creation_date` TIMESTAMP(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
	`last_update_date` TIMESTAMP(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3)
);

CREATE TABLE IF NOT EXISTS `otasimulation`.`candidate_run_details` (
	`detail_id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	`candidate_id` VARCHAR(64),
	`assmt_id` VARCHAR(64),
	`session_id` VARCHAR(255),
	`assmt_sequence_id` INT,
	`assmt_item_id` VARCHAR(64),
	`assmt_stimulus_id` VARCHAR(64),
	`assmt_theta` DOUBLE,
	`assmt_sem` DOUBLE,
	`assmt_item_score` INT,
	`assmt_scoring_time` INT,
	`assmt_scoring_rest_time` INT,
	`assmt_scoring_response_time` INT,
	`assmt_think_time` INT,
	`assmt_debug_trace` TEXT,
	`creation_date` TIMESTAMP(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
	`last_update_date` TIMESTAMP(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3)
);

CREATE TABLE IF NOT EXISTS `otasimulation`.`candidate_run_subscores` (
	`subscore_id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	`candidate_id` VARCHAR(64),
	`assmt_id` VARCHAR(64),
	`session_id` VARCHAR(255),
	`subscore_category_name` VARCHAR(64),
	`subscore_report_available` BOOLEAN,
	`subscore_item_count` INT,
	`subscore_raw_score` INT,
	`subscore_scale_score` INT,
	`subscore_perf_level` INT,
	`subscore_theta` DOUBLE,
	`subscore_sem` DOUBLE,
	`creation_date` TIMESTAMP(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
	`last_update_date` TIMESTAMP(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3)
);

CREATE TABLE IF NOT EXISTS `otasimulation`.`ota_simulcarum_jobs` (
	`job_id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	`engine_rest_url` VARCHAR(255),
	`config_id` VARCHAR(64),
	`simulcarum_candidates_s3file` VARCHAR(255),
	`total_candidates` INT,
	`random_number_s3file` VARCHAR(255),
	`item_usage_s3file` VARCHAR(255),
	`reset_probability_matrix` BOOLEAN,
	`debug_trace_enabled` BOOLEAN,
	`thinktime_enabled` BOOLEAN,
	`completed_candidates` INT,
	`job_status_code` SMALLINT,
	`job_status_desc` VARCHAR(255),
	`simulacrum_host` VARCHAR(255),
	`creation_date` TIMESTAMP(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
	`last_update_date` TIMESTAMP(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3)
);
