/*
 * The two steps of password setup: first entry, then confirmation.
 */
package cn.belrotor.launcher2;

enum PasswordStage {
	EnterPassword, ConfirPassword
};
