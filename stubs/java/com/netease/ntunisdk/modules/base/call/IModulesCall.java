// Stand-in for the maker's UniSDK modules framework (not available here): the framework's side
// that a module is given.
package com.netease.ntunisdk.modules.base.call;

public interface IModulesCall {
}
