package hotfix

// 自定义异常可继承 HotfixException
class HotfixSubException : HotfixException()
